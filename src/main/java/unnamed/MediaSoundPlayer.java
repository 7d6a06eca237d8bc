/*
 * Keeps one prepared media player for each sound slot and records which slot's player each channel
 * last started. load reads a numbered WAV resource through the platform's class, then realizes,
 * prefetches and stores it; if any step throws, the slot is null and stays silent. play stops the
 * channel, then rewinds and starts the slot's player. shutdown stops every channel and closes
 * every loaded slot.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds through the phone's media players. A phone that cannot play a sound leaves
 * that slot silent and the game goes on.
 */
public class MediaSoundPlayer implements SoundPlayer {
    private final GameMidlet platform;
    private final Player[] slots;
    /**
     * Same length as slots. An entry is the very player held in a slot, so stopping a channel
     * halts that slot's sound.
     */
    private final Player[] channels;

    public MediaSoundPlayer(final GameMidlet platform, final int slots) {
        this.platform = platform;
        this.slots = new Player[slots];
        this.channels = new Player[slots];
    }

    /** loops is the play count, -1 for ever; no sound here takes flags. */
    public void load(final int slot, final int id, final int loops, final int flags) {
        try {
            final InputStream in = this.platform.getClass().getResourceAsStream("/" + id + ".wav");
            final Player player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
            this.slots[slot] = player;
        }
        catch (final Exception e) {
            this.slots[slot] = null;
        }
    }

    public void play(final int channel, final int slot) {
        // Stopping first keeps one sound per channel; with an empty slot the channel simply ends
        // up silent.
        this.stop(channel);
        if (this.slots[slot] != null) {
            try {
                this.slots[slot].setMediaTime(0);
                this.slots[slot].start();
                this.channels[channel] = this.slots[slot];
            }
            catch (final Exception e) {
                this.channels[channel] = null;
            }
        }
    }

    public void stop(final int channel) {
        if (this.channels[channel] != null) {
            try {
                this.channels[channel].stop();
            }
            catch (final Exception e) {
            }
            this.channels[channel] = null;
        }
    }

    public void shutdown() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.stop(i);
            if (this.slots[i] != null) {
                this.slots[i].close();
                this.slots[i] = null;
            }
        }
    }
}
