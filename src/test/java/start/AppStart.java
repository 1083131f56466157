package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravirel.xjhx.AuthorizationActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the app in Robolectric, as the host would, from its Application and its launcher,
 * and prints what happens. Not part of the test run (surefire excludes it); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void print(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void start() throws Exception {
        print("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity launcher = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        print("launcher: " + launcher.getClass().getName() + (launcher.isFinishing() ? " (finished)" : ""));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print("activity started: " + game.getClass().getName());
        print("engine received: " + UnityPlayer.messages);
    }
}
