/*
 * Loads sound effects from the app's assets into one SoundPool and plays them by index. soundNames
 * maps each index to an asset file name. loadSound turns an index into a pool sample id kept in
 * sampleIds at the same index, and playSound looks that id up, so a sound has to be loaded before
 * it is played.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

public final class SoundPlayer {

    /**
     * A sound's position here is the index that loadSound and playSound take; entry 0 is empty, so
     * real sounds start at 1.
     */
    public static String soundNames[]=new String[]
            {
            "",
            "BossCatOnFire",
            "BossGreenDeath",
            "BossRobotDeathStart",
            "CatCannonShoot",
            "catDeathCannon",
            "CatDeathFast",
            "CatDeathRobotExplosion",
            "CatDeathSword",
            "catRobotAttack",
            "CatSwordAttack",
            "Explosion",
            "LevelLoseHowl",
            "LevelWinBarkEnd",
            "LevelWinBarkStart",
            "magicBrainwash",
            "magicDogHowl",
            "magicSleepEnd",
            "magicSleepShoot",
            "menuCat1",
            "menuCat2",
            "menuCat3",
            "StorePurchasedItem",
            "userDeath",
            "userShoot",
            "wallPush",
            "BossGreenAttack",
            "BossGreenScream",
            "BossGreenSmashGround",
            "BossRobotAttackStart",
            "BossRobotFall",
            "BossRobotShoot",
            "BossRobotTeleport",
            "BossRobotWhisle",
            "magicDogMagic",
            "magicMPActivated",
    };
    public SoundPlayer self = this;
    GameContext controller;
    int soundCount;
    AudioManager audioManager;
    final float volumeScale = 1.5f;
    SoundPool soundPool;
    int[] sampleIds;

    boolean soundEnabled = true;
    boolean musicEnabled = true;

    byte loadState = 1;

    public SoundPlayer(GameContext controller, int soundCount) {
        this.controller = controller;
        // 36 is the length of soundNames, so sampleIds has a slot for every index from 0 to 35.
        this.soundCount = 36;

        Context context = AppContext.instance.getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // At most 10 streams play at once, all on the music stream whose volume playSound reads.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        sampleIds = new int[this.soundCount];
    }

    public void loadSound(final int soundType) {
        Context context = AppContext.instance.getContext();

        AssetManager assetManager = context.getAssets();

        try {
            // Index 5 opens sounds/sfx/catDeathCannon.ogg; if opening or loading fails, the error
            // is only printed and that slot's id stays unchanged.
            AssetFileDescriptor afd = assetManager.openFd("sounds/sfx/" + soundNames[soundType] + ".ogg");
            sampleIds[soundType] = soundPool.load(afd, 1);
            // the pool keeps its own copy of the descriptor
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound(final int soundType) {
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales by the current music-stream level, for example 6 of 15 gives 0.4 on both
        // channels, played at priority 1 with no loop and normal rate.
        float volume = (actualVolume / maxVolume);
        soundPool.play(sampleIds[soundType], volume * 1.0f, volume * 1.0f, 1, 0, 1.0f);
    }
}
