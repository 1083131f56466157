/*
 * Robolectric tests of app start-up. One builds the launcher activity and checks that it starts
 * UnityPlayerActivity, finishes itself and passes IronSource the app key from the test manifest.
 * The other reruns the application's onCreate and checks that Adjust is configured unless the game
 * id appears in GameIdConstant.hashMap. Both tests reset static fields first, because those fields
 * keep values set earlier in the same process.
 */
package com.dravirel.xjhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.ironsource.mediationsdk.IronSource;
import com.zalbezo.gp.adjust.GameIdConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @Test
    public void launcherStartsTheGameAndInitialisesIronSourceWithTheManifestKey() {
        IronSource.appKey = null; // static: an earlier test's launcher may have set it
        AuthorizationActivity launcher = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();

        // Takes the first activity the launcher started. If it started none, this returns null and
        // the next line fails.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertEquals("test_iron_app_key", IronSource.appKey);
    }

    @Test
    public void applicationSetsUpAdjustUnlessItsGameIdIsListed() {
        // Robolectric created EGameApplication from the manifest: the game id 1000100 is not listed.
        // Adjust's statics outlive the test; its set-up is run again on cleared ones.
        Adjust.config = null;
        Adjust.trackedEvents.clear();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("testadjusttoken", Adjust.config.appToken);
        assertTrue(Adjust.trackedEvents.contains("adjinit"));

        Adjust.config = null;
        // The id is put under a key of the test's own, and the finally block removes it so that
        // later tests see the map unchanged even if the assertion fails.
        GameIdConstant.hashMap.put("GAME_ID_TEST", "1000100");
        try {
            RuntimeEnvironment.getApplication().onCreate();
            assertNull(Adjust.config);
        } finally {
            GameIdConstant.hashMap.remove("GAME_ID_TEST");
        }
    }
}
