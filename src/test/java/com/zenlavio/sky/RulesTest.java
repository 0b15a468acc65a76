/*
 * Checks rules of several classes that need no running screen. It covers JSONMsg decoding,
 * ApplicationConfig's static settings and fallbacks, and SearchAdapter's sort order and sections.
 * It also covers DownloadFileListAdapter rows built from real downloads served by a local
 * HttpServer. Static state that a test changes is put back in finally blocks, so other tests see
 * the original values.
 */
package com.zenlavio.sky;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenlavio.sky.adapter.DownloadFileListAdapter;
import com.zenlavio.sky.adapter.SearchAdapter;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.ApplicationConfig;
import com.zenlavio.sky.tools.JSONMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.FileDownloader;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Every decode made through here must return 0; the failing cases call decode directly
     * instead.
     */
    private static JSONMsg decoded(String json) throws JSONException {
        JSONMsg msg = new JSONMsg();
        assertEquals(0, msg.decode(new JSONObject(json)));
        return msg;
    }

    @Test
    public void jsonMsgDecodesEachPayloadKind() throws JSONException {
        // org.json accepts unquoted keys and single quotes, which keeps the inputs short; v is
        // read back through getMsg.
        JSONMsg obj = decoded("{code:7,v:'ok',data:{a:1}}");
        assertEquals(7, obj.getCode());
        assertEquals("ok", obj.getMsg());
        assertEquals(1, obj.getJsonObject().getInt("a"));
        assertEquals(2, decoded("{code:0,data:[1,2]}").getJsonArray().length());
        // Plain values become their text form: 42 gives "42" and true gives "true".
        assertEquals("hi", decoded("{code:0,data:'hi'}").getData());
        assertEquals("42", decoded("{code:0,data:42}").getData());
        assertEquals("true", decoded("{code:0,data:true}").getData());

        // A JSON null leaves all three views of the data empty.
        JSONMsg none = decoded("{code:0,data:null}");
        assertNull(none.getData());
        assertNull(none.getJsonObject());
        assertNull(none.getJsonArray());

        // A missing code is thrown as a JSONException rather than returned as a result.
        try {
            new JSONMsg().decode(new JSONObject("{v:'no code'}"));
            fail("missing code must throw");
        } catch (JSONException expected) {
        }
        JSONMsg untouched = new JSONMsg();
        untouched.setCode(9);
        // A null object returns -1 and leaves earlier state, here code 9, as it was.
        assertEquals(-1, untouched.decode(null));
        assertEquals(9, untouched.getCode());

        JSONMsg text = new JSONMsg();
        // decodeString keeps object data only as its JSON text.
        text.decodeString(new JSONObject("{code:0,data:{a:1}}"));
        assertEquals("{\"a\":1}", text.getData());
        assertNull(text.getJsonObject());
    }

    @Test
    public void jsonMsgMappedValue() throws JSONException {
        JSONObject obj = new JSONObject("{a:null,b:'x'}");
        // An absent key and a JSON null both map to null.
        assertNull(JSONMsg.getMappedValue(obj, "missing"));
        assertNull(JSONMsg.getMappedValue(obj, "a"));
        assertEquals("x", JSONMsg.getMappedValue(obj, "b"));
    }

    @Test
    public void applicationConfigRules() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Stores the context, its resources and its package name in static fields.
        ApplicationConfig.setAppInfo(app);
        assertSame(app, ApplicationConfig.context);
        assertSame(app.getResources(), ApplicationConfig.resource);
        assertEquals("com.zenlavio.sky", ApplicationConfig.packageName);
        try {
            ApplicationConfig.setAppInfo(null);
            fail("null context must throw");
        } catch (NullPointerException expected) {
        }

        // No strategy map is loaded, so getters give their fallbacks.
        assertEquals(108, ApplicationConfig.getDBVersion());
        assertEquals("", ApplicationConfig.getMain_class_name());

        // cur_path is static, so it is saved here and put back whatever the asserts do.
        String saved = ApplicationConfig.cur_path;
        try {
            ApplicationConfig.cur_path = ApplicationConfig.OFFICIAL_PATH;
            assertEquals(1, ApplicationConfig.getCurrentPath());
            ApplicationConfig.cur_path = ApplicationConfig.TEST_PATH;
            assertEquals(2, ApplicationConfig.getCurrentPath());
            ApplicationConfig.cur_path = ApplicationConfig.DEV_PATH;
            assertEquals(3, ApplicationConfig.getCurrentPath());
        } finally {
            ApplicationConfig.cur_path = saved;
        }

        // EXPERIENCE is "0": neither answer is true, whatever the flag says.
        assertFalse(ApplicationConfig.getEXPERIENCE());
        try {
            ApplicationConfig.setIsEXPERIENCE(true);
            assertFalse(ApplicationConfig.isEXPERIENCE());
        } finally {
            // Reset in finally so the flag does not leak into other tests.
            ApplicationConfig.setIsEXPERIENCE(false);
        }
    }

    private static VideoInfo video(int id, String name, String key) {
        VideoInfo v = new VideoInfo();
        v.setId(id);
        v.setName(name);
        v.setKey(key);
        return v;
    }

    @Test
    public void searchAdapterSortAndSections() {
        List<VideoInfo> list = new ArrayList<>(Arrays.asList(
                video(1, "", "#"), video(2, "", "B"), video(3, "", "@"), video(4, "", "A")));
        // Input keys "#", "B", "@", "A" come out as "@", "A", "B", "#".
        Collections.sort(list, new SearchAdapter.SortRuleCollator());
        StringBuilder keys = new StringBuilder();
        for (VideoInfo v : list) {
            keys.append(v.getKey());
        }
        assertEquals("@AB#", keys.toString());
        // Equal keys, "@" among them, compare as equal both ways.
        assertEquals(0, new SearchAdapter.SortRuleCollator().compare(video(5, "", "@"), video(6, "", "@")));
        assertEquals(0, new SearchAdapter.SortRuleCollator().compare(video(5, "", "B"), video(6, "", "B")));

        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                video(1, "", "banana"), video(2, "", "apple"), video(3, "", "Avocado")));
        // 1 is the index of the "apple" key in the list as passed; no key starts with Z, hence -1.
        assertEquals(1, adapter.getPositionForSection('A'));
        assertEquals(-1, adapter.getPositionForSection('Z'));

        // After refresh(null), local results still show.
        adapter.refresh(null);
        adapter.refreshLocalResult(Arrays.asList(video(4, "", "cherry")));
        assertEquals(1, adapter.getCount());
    }

    /**
     * Polls the condition every 10 ms, running queued main-looper work each time so that callbacks
     * posted there take effect. It fails after 10 s, and a last idle delivers anything posted
     * while the condition turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadRowsShowNameAndPercent() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The default executor runs handlers on a single thread, where the held 8.zip reply would
        // block every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        // An empty body completes without starting an unzip.
        server.createContext("/download/7.zip", ex -> {
            // A length of -1 means no response body is sent.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        // Two of three bytes, then held until the test lets go.
        server.createContext("/download/8.zip", ex -> {
            // Declares 3 bytes, so the client counts the 2 it gets as partial; flush pushes them
            // out before the wait.
            ex.sendResponseHeaders(200, 3);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[]{1, 2});
            out.flush();
            try {
                // The latch is counted down in finally, so the handler ends with the test; the 10
                // s limit frees it in any case.
                rest.await(10, TimeUnit.SECONDS);
                out.write(3);
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/download/";
            FileDownloader.start(base + "7.zip");
            await(() -> FileDownloader.getDownloadFile(base + "7.zip").getStatus() == 5);
            FileDownloader.start(base + "8.zip");
            // Pausing only after 2 bytes have arrived fixes the progress the row shows.
            await(() -> FileDownloader.getDownloadFile(base + "8.zip").getDownloadedSizeLong() == 2);
            FileDownloader.pause(base + "8.zip");
            await(() -> FileDownloader.getDownloadFile(base + "8.zip").getStatus() == 6);

            // A real Activity gives a themed context to inflate rows with.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadFileListAdapter adapter = new DownloadFileListAdapter(activity,
                    Collections.singletonList(video(7, "海边日落", null)));
            FrameLayout parent = new FrameLayout(activity);

            // Row 0 is the 7.zip download and row 1 the 8.zip one. The single VideoInfo only
            // supplies names, which is why position 1 exists.
            View done = adapter.getView(0, null, parent);
            assertEquals("海边日落", text(done, R.id.tvFileName));
            assertEquals(activity.getString(R.string.main__download_completed), text(done, R.id.tvText));
            // A finished row shows no percent.
            assertEquals("", text(done, R.id.tvPercent));

            // No VideoInfo with id 8: the file name less its suffix; 2/3 = 66.67% shows truncated.
            View paused = adapter.getView(1, null, parent);
            assertEquals("8", text(paused, R.id.tvFileName));
            assertEquals("66", text(paused, R.id.tvPercent));
            assertEquals(activity.getString(R.string.main__paused), text(paused, R.id.tvText));
        } finally {
            // Lets the held handler finish before the server stops; stop(0) waits for nothing.
            rest.countDown();
            server.stop(0);
        }
    }
}
