package market.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jx.market.R;
import com.jx.market.common.hipermission.PermissionActivity;
import com.jx.market.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the host's part of starting the app (the launcher, the user at the prompt). */
public final class Host {
    private Host() {
    }

    /** The launcher starts the splash; the user allows the permission prompt. */
    public static ActivityController<SplashActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before the splash is built, so the sticky battery state is already there when the
        // app registers for it.
        StandIn.battery(app);
        // The user has allowed the phone-state permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Only peeked, so another started activity stays queued for next().
        Intent prompt = shadowOf(app).peekNextStartedActivity();
        if (prompt != null && prompt.getComponent() != null
                && prompt.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
            // Takes the prompt off the queue so that next() never returns it.
            shadowOf(app).getNextStartedActivity();
            PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
            activity.findViewById(R.id.permission_next).performClick();
            // The grant is repeated before the result callback, so a permission check made there
            // sees it granted.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Robolectric shows no system prompt, so the grant result is delivered by hand.
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return splash;
    }

    /** The launcher starts the app; returns the home once its cards show (its answer has come). */
    public static com.jx.market.ui.v2.MainActivity home() {
        launch(new Intent(Intent.ACTION_MAIN));
        com.jx.market.ui.v2.MainActivity main = next(com.jx.market.ui.v2.MainActivity.class);
        StandIn.await(() -> main.findViewById(R.id.card_container) != null
                && ((android.view.ViewGroup) main.findViewById(R.id.card_container)).getChildCount() > 1);
        // Every answer to the home closes an open sub-page, so its upgrade check is answered first.
        StandIn.await(() -> !StandIn.server.requests("/aeeserver/checkUpgrade").isEmpty());
        // A fixed 300 ms after the check request is seen, for its answer to arrive before the test
        // goes on.
        long answered = System.currentTimeMillis() + 300;
        StandIn.await(() -> System.currentTimeMillis() > answered);
        return main;
    }

    /** Waits for the next screen the app starts, and starts it. */
    public static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        StandIn.await(() -> {
            Intent i;
            // Drains the started-activity queue; screens started before the wanted one are
            // dropped. If it never comes, await fails after ten seconds.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
