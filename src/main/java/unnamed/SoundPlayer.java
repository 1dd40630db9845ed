/*
 * Keeps at most one JSR-135 Player for the current sound path, reusing it when the same path is
 * played again. play loads the resource, sets the volume and loop count, then restarts playback;
 * stop pauses it and keeps it loaded.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * JavaME Manager player wrapper for one sound file.
 */
public final class SoundPlayer implements PlayerListener {
    private String soundPath;
    private Player player;
    /**
     * Volume step; play multiplies it by 20 for VolumeControl's 0 to 100 scale, so 5 gives 100.
     */
    private int volume = 5;
    private String[] textCache = null;
    private int counter = 0;
    private int loopCount = 0;

    /** Plays a resource. @param loops 0 loops forever, a positive value plays that many times, a negative value is reported as an error. @param path resource path of a .mid or .wav file */
    public final void play(int loops, String path) {
        this.textCache = null;
        this.loopCount = loops;
        try {
            // The player is rebuilt only when the path changes; the old one is stopped,
            // deallocated and closed first so two players are never held at once.
            if (this.soundPath == null || !this.soundPath.equals(path)) {
                if (this.player != null) {
                    this.player.stop();
                    this.player.deallocate();
                    this.player.close();
                    this.player = null;
                }
                System.out.println(new StringBuffer().append("---Load:").append(path).toString());
                // Clearing the path before loading means a load that throws leaves no match, so
                // the next call with that path tries again.
                this.soundPath = null;
                InputStream is = this.getClass().getResourceAsStream(path);
                Player player;
                if (path.indexOf(".mid") != -1) {
                    player = Manager.createPlayer(is, "audio/midi");
                } else if (path.indexOf(".wav") != -1) {
                    player = Manager.createPlayer(is, "audio/x-wav");
                } else {
                    System.out.println("\n\n\n\n\n\n\nWhat is your sound type?\n\n\n\n\n\n\n\n\n");
                    player = null;
                }
                this.player = player;
                this.player.addPlayerListener(this);
                this.player.realize();
                this.player.prefetch();
                this.soundPath = path;
            }
            // Volume is set only in states 100 and above that are not 0, that is, once the player
            // is realized and has not been closed.
            if (this.player.getState() != 100 && this.player.getState() != 0) {
                ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(this.volume * 20);
            }
            // State 400 is STARTED: a player that is already running keeps going, and its loop
            // count is not changed.
            if (this.player.getState() != 400) {
                if (loops >= 0) {
                    if (loops == 0) {
                        // Player.setLoopCount treats -1 as looping forever and rejects 0, so the
                        // caller's 0 is mapped to -1.
                        loops = -1;
                    }
                    this.player.setLoopCount(loops);
                } else {
                    System.out.println("Lỗi chu kỳ!");
                }
                this.player.stop();
                this.player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses only; the player stays loaded, so a later play with the same path reuses it.
     */
    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registered as the listener in play; every event is ignored.
     */
    public final void playerUpdate(Player player, String event, Object data) {
    }
}
