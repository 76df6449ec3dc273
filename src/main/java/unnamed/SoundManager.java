/*
 * Plays music from Android assets through SoundClip objects held in a 36-slot tracks array, with
 * channelIds mapping channels to track slots (-1 for none). playSound loads the chosen file into
 * slot 0, restartTrack maps channel 0 to it and starts it, stopChannel stops whatever a channel
 * maps to, and release stops and closes every track once. Most methods are synchronized on the
 * manager, and exceptions are logged rather than thrown.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.FileInputStream;

public final class SoundManager implements SoundListener {
    private volatile boolean released;

    public final synchronized void release() {
        // The flag and the lock make the cleanup run only once, however often release is called.
        if(!released) {
            released = true;
            stopAll(-1);
        }
    }

    @Override
    public final void setMuted(boolean muted) {
    }

    int[] channelMap;

    @Override
    public final synchronized void playSound(int soundId, int musicId, int loopCount) {
        String path = "";
        AssetFileDescriptor descriptor = null;
        AssetManager assets = AppHolder.instance.getContext().getAssets();

        try {
            // Only these two musicId values name a file under the sounds folder.
            if(musicId == 30720) {
                path = "music/3stortion_112.mp3";
            } else if(musicId == 31744) {
                path = "music/scream_112.mp3";
            }

            descriptor = assets.openFd("sounds/" + path);
            FileInputStream stream = descriptor.createInputStream();
            // Any clip already in slot 0 is stopped and closed before the new one replaces it, and
            // the new clip is set to loop (-1).
            if(this.isPlaying(0)) {
                this.stopChannel(0);
            }

            if(this.tracks[0] != null) {
                this.tracks[0].close();
            }

            this.tracks[0] = new SoundClip(stream, path);
            this.tracks[0].setLoopCount(-1);
            // The descriptor is closed once the clip has its stream; on failure the catch closes
            // it instead.
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if(descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception ignored) {
            }
        }
    }


    private synchronized void stopAll(int channel) {
        for(int i = 0; i < this.tracks.length; ++i) {
            try {
                if(this.tracks[i] != null) {
                    this.tracks[i].stop();
                    this.tracks[i].close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void restartTrack(int trackId, int position) {
        try {
            if(this.channelIds[0] != -1) {
                this.isPlaying(this.channelIds[0]);
            }

            // Channel 0 is pointed at track slot 0 before the clip starts at volume 20. Any
            // failure, such as no clip in slot 0, is logged.
            this.stopChannel(0);
            this.channelIds[0] = 0;
            this.tracks[0].setVolume(20);
            this.tracks[0].start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final synchronized void stopChannel(int channel) {
        try {
            // Channel -1, an unmapped channel or an empty slot leaves everything as is.
            if(channel != -1 && this.channelIds[channel] != -1 && this.tracks[this.channelIds[channel]] != null) {
                this.tracks[this.channelIds[channel]].stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isPlaying(int index) {
        try {
            return this.tracks[index] != null && this.tracks[index].isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int[] channelIds;
    private byte[] channelFlags;
    SoundClip[] tracks;

    public SoundManager(GameLoop loop, int count) {
        // Registers itself with the loop, which releases it on shutdown.
        loop.soundManager = this;
        this.channelMap = new int[36];
        this.channelIds = new int[10];

        // Every channel starts unmapped (-1).
        for(int i = 0; i < this.channelIds.length; ++i) {
            this.channelIds[i] = -1;
        }

        this.channelFlags = new byte[10];
        this.tracks = new SoundClip[36];
    }
}
