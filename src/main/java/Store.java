public class Store {
    public void open() {}
}
