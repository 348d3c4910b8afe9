package market.standin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.market.ui.v2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the stand-in server, launches the app's launcher activity
 * under Robolectric doing only the host's part, follows it to the home screen and prints what the
 * screen shows. -Dstart.uri=... passes a launch URI (a deep link).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

    private static void print(View view, String indent) {
        // An INVISIBLE view is skipped along with its children, the same as a GONE one.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Every depth uses the same indent, so the printout is flat.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    @Test
    public void start() throws Exception {
        MarketServer server = StandIn.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            String uri = System.getProperty("start.uri");
            // An empty property counts as no URI.
            if (uri != null && !uri.isEmpty()) launch.setData(Uri.parse(uri));
            Host.launch(launch);
            MainActivity main = Host.next(MainActivity.class);
            StandIn.await(() -> server.requests("/aeeserver/v3/getindex").size() > 0);
            // The condition is always true: this idles the main looper once so the answer's posted
            // work is on screen before printing.
            StandIn.await(() -> true);
            System.out.println("== home screen ==");
            print(main.getWindow().getDecorView(), "  ");
        } finally {
            // The server is stopped even when a wait times out.
            server.stop();
        }
    }
}
