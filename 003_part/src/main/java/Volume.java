import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player. soundOn switches music on and off, level (0 to 100) is the playing volume.
 * Where there is no sound device or the tune cannot be played, every call quietly does nothing.
 */
public final class Volume {

    public static boolean soundOn = true;
    public static int level = 0;
    public boolean firstStart = true;
    private Player player;

    /** Loads tune n, /7s_Music<n>.mid, looping. */
    public void prepare(int tune) {
        try {
            // A missing tune gives a null stream, so createPlayer fails and player stays null;
            // later calls then do nothing.
            InputStream in = getClass().getResourceAsStream("/7s_Music" + tune + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // -1 loops the tune without end.
            player.setLoopCount(-1);
        } catch (Throwable e) {
            player = null;
        }
    }

    /** Starts or goes on playing at the current level. */
    public void play() {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
            player.start();
        } catch (Throwable e) {
        }
    }

    public void pause() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }

    public void stop() {
        try {
            player.stop();
            // Rewinds, so the next play starts the tune from its beginning; pause keeps the
            // position.
            player.setMediaTime(0);
        } catch (Throwable e) {
        }
    }

    public void reset() {
        try {
            player.close();
        } catch (Throwable e) {
        }
        // After this, play does nothing until prepare loads a tune again.
        player = null;
    }

    public void close() {
        reset();
    }
}
