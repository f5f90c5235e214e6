/*
 * Plays SoundPlayer's cues against Robolectric's SoundPool shadow and checks which raw resources
 * were played. The player's private soundPool field is read by reflection to reach the shadow,
 * whose played record is cleared first. changeSound is called twice, and after each call DI is
 * played to see which tick resource it maps to.
 */
package com.cylalor.thirtydaylib.support;

import android.app.Application;
import android.media.SoundPool;

import com.cylalor.thirtydaylib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    /** The workout's cues play their sounds; changeSound swaps the countdown tick. */
    @Test
    public void cuesPlay() {
        Application app = RuntimeEnvironment.getApplication();
        SoundPlayer player = SoundPlayer.getInstance(app);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // With the record cleared, wasResourcePlayed below only sees the plays made in this test.
        pool.clearPlayed();

        player.play(SoundPlayer.WHISTLE);
        player.play(SoundPlayer.DING);
        assertTrue(pool.wasResourcePlayed(R.raw.td_whistle));
        assertTrue(pool.wasResourcePlayed(R.raw.td_ding));
        // DI has not been played yet, so the plain tick must be absent.
        assertFalse(pool.wasResourcePlayed(R.raw.td_di));

        // changeSound toggles the DI tick: the first call maps it to td_di_2 and the second maps
        // it back to td_di.
        player.changeSound(app);
        player.play(SoundPlayer.DI);
        assertTrue(pool.wasResourcePlayed(R.raw.td_di_2));
        player.changeSound(app);
        player.play(SoundPlayer.DI);
        assertTrue(pool.wasResourcePlayed(R.raw.td_di));
    }
}
