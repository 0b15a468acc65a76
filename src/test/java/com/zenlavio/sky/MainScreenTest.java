/*
 * Runs the real application and MainActivity under Robolectric. It checks what the start leaves in
 * preferences and Constants, the three tabs and their rows, and the drawer switch. Each test gets
 * a fresh PreferencesManager over the application's preferences. setUp clears Constants._IP first
 * because it is static and would otherwise carry an address over from an earlier test.
 */
package com.zenlavio.sky;

import android.support.design.widget.TabLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;

import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.main.MainActivity;
import com.zenlavio.sky.tools.PreferencesManager;
import com.zenlavio.sky.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private PreferencesManager preferences;

    @Before
    public void setUp() {
        Constants._IP = "";
        preferences = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startKeepsOneUuidAndRestoresTheLastAddress() {
        // Set by the application start that Robolectric runs before the test, so the value exists
        // already.
        String uuid = preferences.get("UUID");
        assertEquals(32, uuid.length());
        preferences.setIpAddress("127.0.0.1");

        // A second start: the UUID must not be made anew, and the address saved just before must
        // be restored into Constants._IP.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(uuid, preferences.get("UUID"));
        assertEquals("127.0.0.1", Constants._IP);
    }

    @Test
    public void showsThreeTabsOfBundledTemplatesOrTheCachedReply() {
        // _IP is empty and nothing is cached, so page 0 shows the bundled templates.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("歌曲", tabs.getTabAt(0).getText());
        assertEquals("情景", tabs.getTabAt(1).getText());
        assertEquals("原创", tabs.getTabAt(2).getText());
        assertEquals(Arrays.asList("生日快乐", "婚礼进行曲", "毕业季", "海边日落", "城市夜景", "原创开场"),
                TestSupport.rowNames(TestSupport.page(activity, 0)));

        // With a cached reply and a known address (where nothing answers), the reply is shown.
        preferences.put("ORGINAL_DATA", "{\"v\":\"2\",\"all\":[],\"origin\":[],"
                + "\"song\":[{\"image\":\"/templates/9/banner.jpg\",\"id\":9,\"name\":\"缓存歌曲\",\"price\":\"0\"}],"
                + "\"scene\":[{\"image\":\"/templates/8/banner.jpg\",\"id\":8,\"name\":\"缓存情景\",\"price\":\"1\"}]}");
        // Set before the second activity is built, so that activity starts with a known address.
        Constants._IP = "127.0.0.1:1";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The song items fill page 0 and the scene items page 1; the empty all and origin arrays
        // add nothing to these pages.
        assertEquals(Arrays.asList("缓存歌曲"), TestSupport.rowNames(TestSupport.page(activity, 0)));
        assertEquals(Arrays.asList("缓存情景"), TestSupport.rowNames(TestSupport.page(activity, 1)));
    }

    @Test
    public void homeOpensTheDrawerWhoseSwitchStoresTheOriginalFlag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The same call the toolbar's home button makes.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Twenty steps of 50 ms give one second of fake time for the slide to finish.
        for (int frame = 0; frame < 20; frame++) {
            // Robolectric draws no frames, so the slide is stepped as a draw pass would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        SwitchButton original = (SwitchButton) ((NavigationView) activity.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.orignal_check);
        // The switch starts checked; each click flips it, storing "0" when it becomes unchecked
        // and "1" when it becomes checked.
        assertTrue(original.isChecked());
        original.performClick();
        assertEquals("0", preferences.get("ORGINAL_ID"));
        original.performClick();
        assertEquals("1", preferences.get("ORGINAL_ID"));
    }
}
