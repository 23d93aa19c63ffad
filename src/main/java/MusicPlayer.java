public class MusicPlayer {
    public static MusicPlayer instance;
    public boolean playing;
    public MusicPlayer(String path, String mime, boolean a, boolean b) {}
    public void start() {}
    public void stop() {}
    public void close() {}
}
