/*
 * Covers the upgrade flow for one outdated installed app. The app is started through Host like a
 * launcher start, and the home activity is taken once it opens. One test waits for the start-up
 * upgrade dialog, checks the stored upgrade count, and follows the dialog's positive button to the
 * upgrade list. It then checks that a package-replaced broadcast clears the app's upgrade record.
 * The other test dismisses that dialog, opens the upgrade page from the settings list, and follows
 * the single row's button to the app's detail panel.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.V2UpgradeActivityV2;

import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 计算器 1 is installed; the catalogue has version 3. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private MarketServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Version code 1 is below the catalogue's 3, so the app counts as upgradeable; the label
        // is left null.
        StandIn.install("org.example.calc", 1, null);
        Host.launch(new Intent(Intent.ACTION_MAIN));
        main = Host.next(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dialog is told apart from others by a visible positive button. This returns null until
     * such a dialog is shown, so callers poll it through await.
     */
    private static Dialog upgradeDialog() {
        return StandIn.shownDialog(dialog -> {
            View positive = dialog.findViewById(R.id.alert_positive);
            return positive != null && positive.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void atStartTheUpgradeCountRisesAndTheDialogOpensTheUpgradeList() throws Exception {
        // await runs the main looper until the dialog is there, and fails after ten seconds.
        StandIn.await(() -> upgradeDialog() != null);
        assertEquals(1, Session.getInstance(main).getUpgradeCount());
        upgradeDialog().findViewById(R.id.alert_positive).performClick();
        Host.next(V2UpgradeActivityV2.class);
        // Once the app is replaced by the new version, its upgrade is forgotten.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, android.net.Uri.parse("package:org.example.calc")));
        // The record is removed asynchronously, so this polls rather than asserting once.
        StandIn.await(() -> !app.device.AppInstallRecords.getUpgradeInfos(main).containsKey("org.example.calc"));
    }

    @Test
    public void theUpgradePageListsTheInstalledAppThatHasANewerVersionAndOpensItsDetail() throws Exception {
        StandIn.await(() -> upgradeDialog() != null);
        // Dismissed first so the dialog does not stay over the settings page.
        upgradeDialog().dismiss();
        main.enterSetting();
        StandIn.await(() -> {
            View page = main.settingFragment.getView();
            if (page == null) return false;
            RecyclerView rows = page.findViewById(R.id.recyclerView);
            // Laid out tall so that the row at adapter position 3 (the fourth) has a view holder;
            // otherwise it may be null and the wait goes on.
            StandIn.layout(rows);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(3);
            if (holder == null) return false;
            holder.itemView.findViewById(R.id.mtmc_container).performClick();
            return true;
        });
        // A one-slot array, since the lambda cannot assign a local variable.
        RecyclerView[] upgrades = new RecyclerView[1];
        StandIn.await(() -> {
            java.util.List<androidx.fragment.app.Fragment> pages = main.settingFragment.getChildFragmentManager().getFragments();
            // The opened page is the first child fragment; its view is null until it has been
            // created.
            if (pages.isEmpty() || pages.get(0).getView() == null) return false;
            upgrades[0] = pages.get(0).getView().findViewById(R.id.recyclerView);
            StandIn.layout(upgrades[0]);
            // Passes only with exactly one row, and that row must show 计算器.
            return upgrades[0].getChildCount() == 1 && SplashActivityTest.texts(upgrades[0].getChildAt(0)).contains("计算器");
        });

        // The row's button opens the app's detail panel over the page.
        upgrades[0].getChildAt(0).findViewById(R.id.item_btn).performClick();
        // The detail panel's nameText is looked up from the main activity's views, and the wait
        // ends once it shows the app's name.
        StandIn.await(() -> {
            TextView name = main.findViewById(R.id.nameText);
            return name != null && "计算器".contentEquals(name.getText());
        });
    }
}
