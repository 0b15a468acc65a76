/*
 * Drives MainActivity under Robolectric against template servers and checks what its list pages
 * show and what it saves. Each test points the static Constants._IP at a server, then builds
 * activities. The server is either the child process from TestSupport or one made by serve on a
 * free port, whose reply text and release latch the test controls. Tests then poll the main looper
 * with TestSupport.idleUntil until the adapters reach the expected counts, and read row titles and
 * saved preferences. Constants._IP is shared by all tests, so setUp clears it and each test
 * assigns its own value before building an activity.
 */
package com.zenlavio.sky;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.fragment.MainFragment;
import com.zenlavio.sky.main.MainActivity;
import com.zenlavio.sky.tools.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each MainFragment fills its list from the template server.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {
    /**
     * Obtained from the Robolectric application in setUp and read after the activity has run, to
     * check what it saved.
     */
    private PreferencesManager preferences;

    @Before
    public void setUp() {
        // Clears the address a previous test may have left. The tests that need a server assign it
        // again before building their activity.
        Constants._IP = "";
        preferences = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsFillFromTheServerAndTheReplyIsSaved() throws Exception {
        TestSupport.startTemplateServer();
        Constants._IP = "127.0.0.1";
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView songs = TestSupport.page(activity, 0);
        final RecyclerView scenes = TestSupport.page(activity, 1);
        // Both pages load asynchronously, so polling until each adapter holds two rows keeps the
        // assertions below from reading a half-filled list.
        TestSupport.idleUntil(() -> songs.getAdapter().getItemCount() == 2 && scenes.getAdapter().getItemCount() == 2);

        assertEquals(Arrays.asList("生日快乐", "Happy Song"), TestSupport.rowNames(songs));
        assertEquals(Arrays.asList("海边日落", "Starry Night"), TestSupport.rowNames(scenes));
        // The raw reply must have been stored, recognised here by its "origin" key.
        assertTrue(preferences.get("ORGINAL_DATA").contains("\"origin\""));
        assertEquals("127.0.0.1", preferences.get(Constants.IP_ADDRESS));
    }

    @Test
    public void closingOneScreenLeavesAnotherScreensRequestsAlone() throws Exception {
        // While held is up, every request to the local server waits, so both activities' requests
        // are still in flight when the second one is destroyed.
        CountDownLatch held = new CountDownLatch(1);
        HttpServer server = serve(new AtomicReference<String>(
                "{\"v\":\"1\",\"song\":[{\"image\":\"/a/banner.jpg\",\"id\":1,\"name\":\"等到了\",\"price\":\"0\"}]}"), held);
        try {
            MainActivity kept = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A second activity is created and destroyed while its request is held. The kept
            // activity's list must still fill afterwards.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Releasing only now makes both replies arrive after the destroy.
            held.countDown();
            final RecyclerView songs = TestSupport.page(kept, 0);
            TestSupport.idleUntil(() -> songs.getAdapter().getItemCount() == 1);
        } finally {
            // A second countDown does nothing when the count is already zero, and frees waiting
            // server threads if the try block failed early.
            held.countDown();
            server.stop(0);
        }
    }

    @Test
    public void aReplyWithoutVersionLeavesTheListAndAFailureStopsTheSpinner() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<String>(
                "{\"song\":[{\"image\":\"/a/banner.jpg\",\"id\":1,\"name\":\"无版本\",\"price\":\"0\"}]}");
        // A latch of count zero never holds a request.
        HttpServer server = serve(reply, new CountDownLatch(0));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The test takes a non-empty saved reply as the sign that the first reply has been
            // handled. The reply lacks "v", and the page is expected to keep 6 rows instead of the
            // reply's one.
            TestSupport.idleUntil(() -> !preferences.get("ORGINAL_DATA").isEmpty());
            assertEquals(6, TestSupport.page(activity, 0).getAdapter().getItemCount());

            // An item without a price ends the parsing there: the rows read so far show.
            reply.set("{\"v\":\"1\",\"song\":[{\"image\":\"/a/banner.jpg\",\"id\":1,\"name\":\"有价格\",\"price\":\"0\"},"
                    + "{\"image\":\"/a/banner.jpg\",\"id\":2,\"name\":\"无价格\"}]}");
            // Pager fragments carry the tag "android:switcher:<pager id>:<position>", so position
            // 0 finds the songs page.
            MainFragment songs = (MainFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
            // Called directly so the fragment requests again and gets the reply text set above.
            songs.onRefresh();
            // Waits until the new reply, recognised by its first item's name, has been saved.
            TestSupport.idleUntil(() -> preferences.get("ORGINAL_DATA").contains("有价格"));
            assertEquals(Arrays.asList("有价格"), TestSupport.rowNames(TestSupport.page(activity, 0)));
        } finally {
            server.stop(0);
        }

        // The test expects nothing to listen on loopback port 1, so the refresh below fails.
        Constants._IP = "127.0.0.1:1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment songs = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) songs.getView().findViewById(R.id.common_swipe_refresh);
        songs.onRefresh();
        // The spinner must be on straight after onRefresh returns, and go off once the failure has
        // been handled.
        assertTrue(spinner.isRefreshing());
        TestSupport.idleUntil(() -> !spinner.isRefreshing());
    }

    /**
     * A template server on a free port, which Constants._IP then names: it answers reply's
     * current text once held lets go.
     */
    private static HttpServer serve(AtomicReference<String> reply, CountDownLatch held) throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start to build
        // Constants._IP.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several requests wait on held at the same time, instead of queueing
        // behind one blocked thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/service/template", exchange -> {
            // The body is read before the wait, so text set while a request waits only reaches
            // later requests.
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            try {
                // The wait is capped at 10 s, after which the reply goes out anyway. An interrupt
                // also sends it at once.
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // The length counts UTF-8 bytes, not characters, because the Chinese names take
            // several bytes each.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Constants._IP = "127.0.0.1:" + server.getAddress().getPort();
        return server;
    }
}
