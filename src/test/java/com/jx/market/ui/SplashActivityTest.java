package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.MainActivity;

import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void theStartRegistersAndShowsOneCardPerCategory() {
        Host.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Host.next(MainActivity.class);
        StandIn.await(() -> texts(main.getWindow().getDecorView()).contains("游戏"));
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("工具"));
        assertTrue(shown.toString(), shown.contains("计算器"));
        assertTrue(shown.toString(), shown.contains("贪吃蛇"));
        assertEquals("10002", Session.getInstance(RuntimeEnvironment.getApplication()).getUserId());
    }
}
