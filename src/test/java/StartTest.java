import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
    @Test
    public void startsWithTheLogoThenTheTitle() throws Exception {
        GameHarness.start();
        assertEquals(0, MainCanvas.scene);
    }
}
