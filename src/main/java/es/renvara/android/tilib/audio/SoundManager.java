/*
 * Holds a process-wide player for short sound effects and one background music track. Effects are
 * loaded into a SoundPool under caller-chosen ids and played by those ids, while music uses a
 * MediaPlayer that restarts itself on completion. Two flags mute effects and music separately.
 * initInstance must run before getInstance returns a usable object.
 */
package es.renvara.android.tilib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager implements MediaPlayer.OnCompletionListener {
    private static SoundManager singleton;
    /**
     * Up to 10 effects can play at once on the music stream.
     */
    private SoundPool pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    /**
     * Maps the caller's local id to the SoundPool sample id returned by load.
     */
    HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
    private MediaPlayer musicPlayer;
    private boolean soundDisabled;
    private boolean musicDisabled;

    private SoundManager() {
    }

    public static SoundManager initInstance() {
        // Each call replaces the previous instance along with its loaded sounds.
        singleton = new SoundManager();
        return singleton;
    }

    public static SoundManager getInstance() {
        return singleton;
    }

    public void prepareSound(Context context, int localId, int resId){
        int extId = pool.load(context, resId, 1);
        idMap.put(localId, extId);
    }

    public void play(int localId) {
        if (!soundDisabled) {
            Integer extId = idMap.get(localId);
            if (extId != null) {
                // Full volume on both channels, priority 1, no loop, normal rate; unknown ids are
                // ignored.
                pool.play(extId.intValue(), 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    public void play(int localId, float volume) {
        if (!soundDisabled) {
            Integer extId = idMap.get(localId);
            if (extId != null) {
                pool.play(extId.intValue(), volume, volume, 1, 0, 1.0f);
            }
        }
    }

    public void startMusic(Context context, int resId) {
        if (!musicDisabled) {
            // The previous track is stopped and released before a new one is created.
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
            }
            musicPlayer = MediaPlayer.create(context, resId);
            musicPlayer.setOnCompletionListener(this);
            musicPlayer.start();
            musicPlayer.setVolume(0.2f, 0.2f);
        }
    }

    public void resumeOrStartMusic(Context context, int resId) {
        if (musicPlayer != null) {
            // resumeMusic still honours the disabled flag, so nothing plays while music is off.
            resumeMusic();
        } else {
            startMusic(context, resId);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting on completion makes the track loop.
        musicPlayer.start();
    }

    public void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    public void resumeMusic() {
        if (!musicDisabled && musicPlayer != null) {
            musicPlayer.start();
        }
    }

    public MediaPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public boolean isSoundDisabled() {
        return soundDisabled;
    }

    public void setSoundDisabled(boolean disabled) {
        this.soundDisabled = disabled;
    }

    public boolean isMusicDisabled() {
        return musicDisabled;
    }

    public void setMusicDisabled(boolean disabled) {
        if (disabled) {
            pauseMusic();
        } else if (musicPlayer != null) {
            // Starts directly, because resumeMusic would still see the old disabled flag, which is
            // only updated below.
            musicPlayer.start();
        }
        this.musicDisabled = disabled;
    }
}
