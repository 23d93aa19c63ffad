import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one sound resource (MIDI or WAV) through a javax.microedition.media Player. A missing
 * resource, or a phone without sound, leaves the player silent and the game running.
 */
public class MusicPlayer implements PlayerListener {
    // The player that was started last, which plays now.
    public static MusicPlayer instance;
    public boolean playing;
    private Player player;

    /** prefetch readies the sound at once; loop repeats it until stopped. */
    public MusicPlayer(String path, String mime, boolean prefetch, boolean loop) {
        try {
            // A missing resource gives a null stream, and createPlayer throws on it. That lands in
            // the catch.
            player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
            player.addPlayerListener(this);
            if (loop) {
                // A loop count of -1 repeats the sound without end.
                player.setLoopCount(-1);
            }
            // realize has to come before prefetch.
            player.realize();
            if (prefetch) {
                player.prefetch();
            }
        } catch (Exception e) {
            System.out.println(path + " sound error: " + e);
            // With a null player, start, stop and close do nothing.
            player = null;
        }
    }

    public void start() {
        // instance is set even when the player is silent.
        instance = this;
        try {
            if (player != null) {
                player.start();
                // playing is set only if start returned without throwing.
                playing = true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void stop() {
        playing = false;
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void close() {
        playing = false;
        if (player != null) {
            player.close();
            // A closed Player cannot be restarted, so a later playTrack builds a new MusicPlayer.
            player = null;
        }
    }

    /** At the end of the sound it is rewound, so the next start plays it again. */
    public void playerUpdate(Player p, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            playing = false;
            try {
                // Rewinding to time 0 makes the next start play from the beginning.
                p.setMediaTime(0);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
