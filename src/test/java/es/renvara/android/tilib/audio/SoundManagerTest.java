/*
 * Tests SoundManager against Robolectric's SoundPool and MediaPlayer shadows: a prepared sound
 * plays, music starts and pauses once disabled, music calls made before any music do nothing, and
 * a disabled sound isn't played. Each test makes its manager with initInstance, and playback is
 * checked through the shadows' recorded state.
 */
package es.renvara.android.tilib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundManagerTest {
    // The app has no raw resources: any resource numbers stand for a sound and a song here
    private static final int CLICK = 0x7f0c0001, SONG = 0x7f0c0002;

    @Test
    public void preparesAndPlaysASoundAndMusic() {
        Context context = RuntimeEnvironment.getApplication();
        // The MediaPlayer shadow prepares only sources it has media info for, so a 1000 ms clip
        // with no preparation delay is registered under the android.resource URI of SONG before
        // the music is started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + SONG), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager sounds = SoundManager.initInstance();
        sounds.prepareSound(context, 1, CLICK);
        sounds.play(1);
        // The SoundPool is read from the manager's pool field by reflection, and its shadow
        // reports whether CLICK's resource was played.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "pool")).wasResourcePlayed(CLICK));

        sounds.startMusic(context, SONG);
        assertEquals(State.STARTED, shadowOf(sounds.getMusicPlayer()).getState());
        sounds.setMusicDisabled(true);
        assertEquals(State.PAUSED, shadowOf(sounds.getMusicPlayer()).getState());
        // a screen that comes back doesn't start disabled music
        sounds.resumeOrStartMusic(context, SONG);
        assertEquals(State.PAUSED, shadowOf(sounds.getMusicPlayer()).getState());
    }

    @Test
    public void musicCallsBeforeAnyMusicDoNothing() {
        // The null player asserted below needs initInstance to give a manager with no music
        // player, whatever earlier tests did.
        SoundManager sounds = SoundManager.initInstance();
        sounds.resumeMusic();
        sounds.setMusicDisabled(true);
        sounds.setMusicDisabled(false);
        assertNull(sounds.getMusicPlayer());
    }

    @Test
    public void aDisabledSoundStaysSilent() {
        SoundManager sounds = SoundManager.initInstance();
        sounds.prepareSound(RuntimeEnvironment.getApplication(), 1, CLICK);
        sounds.setSoundDisabled(true);
        sounds.play(1, 0.5f);
        assertFalse(shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "pool")).wasResourcePlayed(CLICK));
    }
}
