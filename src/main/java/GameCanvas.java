/*
 * Shows a splash screen: a full-screen canvas paints a centred logo on white while its own thread
 * repaints it four times, half a second apart, and then stops. releaseLogo drops the image, after
 * which paint shows only white.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Image logo;
    boolean running;
    int tick;
    Thread logoThread;

    public GameCanvas() {
        setFullScreenMode(true);
        loadLogo();
        this.tick = 0;
        this.running = true;
        this.logoThread = new Thread(this);
        this.logoThread.start();
    }

    /**
     * If loading fails, logo stays null and paint draws only the white background.
     */
    private void loadLogo() {
        try {
            this.logo = Image.createImage("/logo_176.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks 1 to 4 each repaint and sleep 500 ms. At tick 4 the check tick > 3 ends the loop,
     * about two seconds in all. serviceRepaints makes each paint finish before the sleep.
     */
    public void run() {
        while (this.running) {
            this.tick++;
            try {
                if (this.tick <= 4) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(500);
                }
                if (this.tick > 3) {
                    this.running = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseLogo() {
        this.logo = null;
        System.gc();
    }

    public void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (this.logo != null) {
            // Anchor 3 is HCENTER | VCENTER, so the logo's centre sits at the screen's centre.
            graphics.drawImage(this.logo, getWidth() >> 1, getHeight() >> 1, 3);
        }
    }
}
