package tw.com.minovia.yld;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.dornero.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android creates the application from the manifest, the server stand-in runs, the
 * launcher activity opens, and the game's first call, Skynet.initialize, answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {
    @Test
    public void startsTheLauncherActivityAndInitializesTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity activity = TestApp.start();
        System.out.println("server stand-in: " + TestApp.server.url());
        System.out.println("launcher: " + activity.getClass().getName() + " resumed");
        System.out.println("Skynet.initialize: " + TestApp.initResult);
        assertEquals(GameApplication.class, app.getClass());
        assertEquals(ApolloTest.class, activity.getClass());
        assertEquals("onSuccess", TestApp.initResult);
    }
}
