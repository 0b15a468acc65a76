/*
 * Holds the helpers the tests share. startTemplateServer runs the template server once as a child
 * process and keeps its output drained. idleUntil polls a condition while running the main looper.
 * page and rowNames find a main-screen list by its pager tag and lay it out so its rows can be
 * read. deleteTree clears folders between tests.
 */
package com.zenlavio.sky;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: the template-server stand-in as a child process, waiting on the main
 * looper, and the rows a main-screen page shows.
 */
public class TestSupport {

    /**
     * Starts stubs/server/TemplateServer.java on 127.0.0.1 (ports 80 and 2016) unless it already
     * answers; it stops with the JVM.
     */
    public static synchronized void startTemplateServer() throws Exception {
        // A connection on port 2016 means the server already runs, for example from an earlier
        // test in this JVM, so nothing more is done.
        try (Socket probe = new Socket("127.0.0.1", 2016)) {
            return;
        } catch (IOException notRunning) {
            // start it below
        }
        // Runs the Java the tests run on, which launches the .java source file directly in
        // single-file source mode.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/server/TemplateServer.java", "127.0.0.1")
                .redirectErrorStream(true).start();
        // Without this hook the child process would outlive the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the first line. Because stderr is merged into it, a startup error shows up
        // in the failure message.
        String line = out.readLine();
        assertTrue("template server did not start: " + line, line != null && line.contains("listening"));
        // Keeps reading the rest so the child never blocks on a full output pipe. It is a daemon
        // so it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server's log
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /**
     * Runs the main looper until done holds; fails after about 15 s.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of 20 ms give the roughly 15 s limit. The condition is checked before each
        // round, so a condition that already holds returns without idling.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 750);
            Thread.sleep(20);
            // Runs the tasks queued on the main looper, where work posted from background threads
            // is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Deletes the folder and all below it.
     */
    public static void deleteTree(File root) {
        // listFiles gives null for a plain file or a missing path. A file is then just deleted,
        // and a missing root is passed over.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteTree(f);
            }
        }
        root.delete();
    }

    /**
     * The list of the main screen's page i (0 歌曲, 1 情景, 2 原创).
     */
    public static RecyclerView page(FragmentActivity activity, int i) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView().findViewById(R.id.video_view);
    }

    /**
     * The names the list's rows show, after laying it out tall enough for all of them.
     */
    public static List<String> rowNames(RecyclerView list) {
        // RecyclerView creates its rows during layout. A 4000 px tall exact layout is meant to let
        // every row be created, so none is left out of the names.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        List<String> names = new ArrayList<String>();
        // Only the children laid out are read, in their on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title_name)).getText().toString());
        }
        return names;
    }
}
