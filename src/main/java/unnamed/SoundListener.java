/*
 * Contract for sound backends: muting, playing, stopping channels, restarting tracks.
 */
package unnamed;

public interface SoundListener {
    void setMuted(boolean muted);
    void playSound(int soundId, int musicId, int loopCount);
    void stopChannel(int channel);
    void restartTrack(int trackId, int position);
}
