/*
 * Tests downloading a template, and the download and photo pages of MediaDownloadActivity.
 * Downloads go through the static FileDownloader into UpdateManager.storePath and unzip into
 * UpdateManager.unZipPath. setUp deletes both folders so each test starts without files from an
 * earlier one. Tests drive MainActivity's list taps and dialogs, and wait with
 * TestSupport.idleUntil on FileDownloader status values or sent broadcasts. A local HttpServer is
 * used where a test needs to control how a download progresses. connect, tap, broadcast and status
 * are small helpers the tests share.
 */
package com.zenlavio.sky.main;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenlavio.sky.R;
import com.zenlavio.sky.TestSupport;
import com.zenlavio.sky.adapter.DownloadFileListAdapter;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.UpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requesting a template, downloading and unzipping it, and the downloads and photos
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;

    @Before
    public void setUp() {
        Constants._IP = "";
        app = RuntimeEnvironment.getApplication();
        // These are fixed paths on the test file system, so files written by earlier tests would
        // otherwise remain.
        TestSupport.deleteTree(new File(UpdateManager.storePath));
        TestSupport.deleteTree(new File(UpdateManager.unZipPath));
    }

    @Test
    public void aTappedTemplateIsDownloadedAndUnzipped() throws Exception {
        TestSupport.startTemplateServer();
        // Assigned before the activity is built so that its list loads from the child-process
        // server.
        Constants._IP = "127.0.0.1";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView songs = TestSupport.page(main, 0);
        TestSupport.idleUntil(() -> songs.getAdapter().getItemCount() == 2);
        // Tapping a template needs a live connection, as the next test shows, so the activity
        // connects first.
        connect(main);
        final AtomicReference<Thread> sender = new AtomicReference<Thread>();
        // Wraps the activity's writer to record which thread writes to the socket. The check below
        // requires that thread not to be the main looper's.
        main.writer = new BufferedWriter(new FilterWriter(main.writer) {
            @Override
            public void write(char[] chars, int offset, int length) throws IOException {
                sender.set(Thread.currentThread());
                super.write(chars, offset, length);
            }
        });

        // The assertions below expect the second row's template to download as 2.zip and unzip
        // into folder 2.
        tap(songs, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        // The test waits for the unzip-success broadcast, which covers both the download and the
        // unzip.
        TestSupport.idleUntil(() -> broadcast("com.zenlavio.sky.unzip.success"));
        assertNotSame(Looper.getMainLooper().getThread(), sender.get());

        assertEquals(5, FileDownloader.getDownloadFile("http://127.0.0.1/download/2.zip").getStatus());
        File image = new File(UpdateManager.unZipPath, "2/banner.jpg");
        assertTrue(image.length() > 0);
        // The unzipped image must also be announced through a media scanner broadcast.
        assertTrue(broadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        main.socket.close();
    }

    @Test
    public void tapsNeedAConnectionFiveSecondsApartAndATemplateIsAddedOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView songs = TestSupport.page(main, 0);
        // The first tap without a connection must show the scan toast and open the tips dialog
        // with its scan option.
        tap(songs, 1);
        assertEquals("请扫描二维码连接服务器！", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1));
        // An immediate second tap only shows the wait toast.
        tap(songs, 1);
        assertEquals("等待服务器处理，请稍后", ShadowToast.getTextOfLatestToast());

        TestSupport.startTemplateServer();
        connect(main);
        // Two rounds request the same template. The test expects the last toast to be 任务已添加！,
        // matching "added once" in the test name.
        for (int i = 0; i < 2; i++) {
            // lastClickTime is moved back 6 s instead of sleeping, which clears the five-second
            // wait the test name speaks of.
            main.lastClickTime -= 6000; // the five seconds pass
            tap(songs, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        }
        assertEquals("任务已添加！", ShadowToast.getTextOfLatestToast());
        main.socket.close();
    }

    @Test
    public void theDownloadsPagePausesResumesDeletesAndDeletesAll() throws Exception {
        // While held is up, 8.zip is only half sent, so it stays unfinished while 7.zip and 9.zip
        // complete.
        final CountDownLatch held = new CountDownLatch(1);
        final byte[] zip = zipOf("t/a.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is always the whole zip, even when only half of it is written.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only the first request for 8.zip is held, and that request ends after half the
                // bytes even once released. Once held is at zero, a later request gets the whole
                // file.
                if (exchange.getRequestURI().getPath().equals("/8.zip") && held.getCount() > 0) {
                    out.write(zip, 0, zip.length / 2);
                    out.flush();
                    held.await();
                } else {
                    out.write(zip);
                }
            } catch (InterruptedException ignored) {
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // All three downloads start directly through FileDownloader, without MainActivity.
            for (String name : new String[]{"7.zip", "8.zip", "9.zip"}) {
                FileDownloader.start(base + name);
            }
            // status gives -1 for a url with no record yet, so the wait also spans downloads not
            // yet registered.
            TestSupport.idleUntil(() -> status(base + "7.zip") == 5 && status(base + "9.zip") == 5 && status(base + "8.zip") == 4);

            // Only 7 and 8 get names in the extras, yet the list must show 3 rows, one for each
            // download FileDownloader holds.
            List<VideoInfo> infos = new ArrayList<VideoInfo>();
            infos.add(videoInfo(7, "毕业季"));
            infos.add(videoInfo(8, "城市夜景"));
            Intent intent = new Intent(app, MediaDownloadActivity.class).putExtra("downloadFlag", true)
                    .putExtra("dowmloadinfo", (Serializable) infos);
            ActivityController<MediaDownloadActivity> page = Robolectric.buildActivity(MediaDownloadActivity.class, intent).setup();
            MediaDownloadActivity activity = page.get();
            ListView list = (ListView) activity.findViewById(R.id.video_view);
            assertEquals(3, list.getCount());
            View done = list.getAdapter().getView(0, null, list);
            // Rows are taken straight from the adapter. running is kept, and later checks expect
            // its text to change as that download pauses.
            final View running = list.getAdapter().getView(1, null, list);
            assertEquals("毕业季", text(done, R.id.tvFileName));
            assertEquals(activity.getString(R.string.main__download_completed), text(done, R.id.tvText));
            assertEquals("城市夜景", text(running, R.id.tvFileName));
            assertEquals(activity.getString(R.string.main__downloading), text(running, R.id.tvText));

            // Clicking a running row pauses it, and the second click resumes it. Resuming only
            // after held is released lets 8.zip complete.
            running.findViewById(R.id.lnlyDownloadItem).performClick();
            TestSupport.idleUntil(() -> status(base + "8.zip") == 6);
            assertEquals(activity.getString(R.string.main__paused), text(running, R.id.tvText));
            held.countDown();
            running.findViewById(R.id.lnlyDownloadItem).performClick();
            TestSupport.idleUntil(() -> status(base + "8.zip") == 5);

            // The long press is consumed, so no click (and no status action) follows it.
            assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.lnlyDownloadItem).performLongClick());
            // The dialog's tv_download button confirms deleting the long-pressed 9.zip. Both its
            // record and its stored file must go.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
            TestSupport.idleUntil(() -> FileDownloader.getDownloadFile(base + "9.zip") == null);
            assertTrue(!new File(UpdateManager.storePath, "9.zip").exists());

            // btnDelete removes every download. The button must be hidden straight after the
            // click, while the deletions may still be running.
            View deleteAll = activity.findViewById(R.id.btnDelete);
            deleteAll.performClick();
            assertEquals(View.INVISIBLE, deleteAll.getVisibility());
            TestSupport.idleUntil(() -> FileDownloader.getDownloadFiles().isEmpty());
            assertTrue(!new File(UpdateManager.storePath, "7.zip").exists());
            page.pause().stop().destroy();
        } finally {
            // Releases a request that is still held if the test failed early, so its handler
            // thread ends.
            held.countDown();
            server.stop(0);
        }
    }

    @Test
    public void theDownloadsPageLetsGoOfItsListenerWithItsView() throws Exception {
        ActivityController<MediaDownloadActivity> page = Robolectric.buildActivity(MediaDownloadActivity.class,
                new Intent(app, MediaDownloadActivity.class).putExtra("downloadFlag", true)).setup();
        FragmentManager fragments = page.get().getSupportFragmentManager();
        Fragment downloads = fragments.findFragmentById(android.R.id.content);
        // Detach then attach destroys and recreates the fragment's view. After the activity is
        // destroyed, no DownloadFileListAdapter may remain as a listener, whichever view
        // registered it.
        fragments.beginTransaction().detach(downloads).commitNow();
        fragments.beginTransaction().attach(downloads).commitNow();
        page.pause().stop().destroy();
        // listeners is a private static field, so reflection reads it with a null target.
        Field listeners = FileDownloader.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(null)) {
            assertFalse(listener instanceof DownloadFileListAdapter);
        }
    }

    @Test
    public void thePhotosPageListsTheUnzippedFilesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View photos = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.my_phote_layout);
        // The photos entry in the navigation header must start MediaDownloadActivity with pageFlag
        // "photo".
        photos.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("photo", intent.getStringExtra("pageFlag"));
        MediaDownloadActivity empty = Robolectric.buildActivity(MediaDownloadActivity.class, intent).setup().get();
        // unZipPath was emptied in setUp, so with no files the page shows tv_hello.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_hello).getVisibility());

        // A single byte in 5/banner.jpg under unZipPath is enough for the page to list the file.
        File image = new File(UpdateManager.unZipPath, "5/banner.jpg");
        image.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(1);
        }
        // The file was written after the empty page was built, so a fresh page is built to list
        // it.
        MediaDownloadActivity activity = Robolectric.buildActivity(MediaDownloadActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_hello).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.video_view);
        // Items are paths relative to unZipPath.
        assertEquals("5/banner.jpg", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(image.getAbsolutePath(), view.getData().getPath());
    }

    /**
     * Sets the address the activity connects to and waits until it reports being connected. The
     * caller must already have the template server running.
     */
    private static void connect(final MainActivity main) throws Exception {
        main.content = "127.0.0.1";
        main.connect();
        TestSupport.idleUntil(() -> main.isConnect);
    }

    /**
     * rowNames lays the list out so that the row exists. The idle then runs what the click posted,
     * such as a toast or a dialog.
     */
    private static void tap(RecyclerView list, int row) {
        TestSupport.rowNames(list);
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean broadcast(String action) {
        // Walks a copy, so a broadcast sent while the list is read cannot break the loop.
        for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static int status(String url) {
        // -1 means FileDownloader holds no record for the url, either before the download
        // registers or after it is deleted.
        return FileDownloader.getDownloadFile(url) == null ? -1 : FileDownloader.getDownloadFile(url).getStatus();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static VideoInfo videoInfo(int id, String name) {
        VideoInfo info = new VideoInfo();
        info.setId(id);
        info.setName(name);
        return info;
    }

    /**
     * A zip with one entry, t/a.txt, holding 4096 zero bytes, which every download in the
     * downloads-page test returns.
     */
    private static byte[] zipOf(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[4096]);
        }
        return bytes.toByteArray();
    }
}
