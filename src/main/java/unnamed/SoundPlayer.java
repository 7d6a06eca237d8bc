package unnamed;

/**
 * The sound player: sounds are loaded into slots and played on channels.
 */
public interface SoundPlayer {
    void load(int slot, int id, int loops, int flags);

    /**
     * In MediaSoundPlayer, playing on a busy channel stops its sound first.
     */
    void play(int channel, int slot);

    void stop(int channel);

    void shutdown();
}
