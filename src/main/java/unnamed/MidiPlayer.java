package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: play(n) plays /sound<n>.mid while enabled is set.
 */
public final class MidiPlayer {
    public boolean enabled = true;
    public Player player = null;

    /**
     * Stops the sound still playing before the new one starts; media errors are ignored.
     */
    public final void play(int n) {
        if (!this.enabled) {
            return;
        }
        try {
            if (this.player != null) {
                // The earlier player is closed so two sounds never play at once.
                this.player.close();
            }
            // For example, play(7) opens /sound7.mid.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sound" + n + ".mid"), "audio/midi");
            this.player.start();
        } catch (Exception e) {
        }
    }
}
