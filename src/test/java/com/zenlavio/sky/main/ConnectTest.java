/*
 * Tests how MainActivity connects to the server, either through the full scan flow or by setting
 * content and calling connect directly. The scan test opens QRScanActivity from the scan button
 * and the tips dialog, and hands it a surface and a camera frame drawn by qrFrame. It then feeds
 * the scanner's result back to MainActivity, which connects. setUp resets Constants._IP and builds
 * a fresh MainActivity, and tearDown closes any socket it opened. The other tests check that a new
 * address replaces a live connection, and that an address with no listener leaves the activity
 * disconnected with _IP unchanged.
 */
package com.zenlavio.sky.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlavio.sky.R;
import com.zenlavio.sky.TestSupport;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.tools.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the server by scanning its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Constants._IP = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scanner's beep: Robolectric's media player plays any source for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Closes the socket the activity may have opened, so a server connection does not carry
        // into the next test.
        if (main.socket != null) {
            main.socket.close();
        }
    }

    @Test
    public void scanningTheServersCodeConnects() throws Exception {
        TestSupport.startTemplateServer();
        main.getSupportActionBar().getCustomView().findViewById(R.id.scan).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        // The dialog's first option starts the scanner for a result, which the shadow captures
        // next.
        tips.findViewById(R.id.tv_title1).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;

        // The host makes no surface and the camera is Robolectric's: the test hands the
        // surface to the activity and a preview frame to the camera.
        ActivityController<QRScanActivity> scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup();
        QRScanActivity activity = scanner.get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        // The camera field is private to CameraManager, so reflection reaches it in order to drive
        // Robolectric's shadow camera.
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // The frame goes through the preview callback as a real preview frame would. The text it
        // encodes is the server's address.
        shadowOf((Camera) camera.get(CameraManager.getCameraManager())).invokePreviewCallback(qrFrame("127.0.0.1"));
        // Runs what the callback left on the main looper before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        scanner.pause().stop().destroy();

        // Hands the scanner's result intent back to MainActivity as if the scanner had finished.
        // The connection starts from there.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        TestSupport.idleUntil(() -> main.isConnect);
        assertEquals("成功建立连接", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", Constants._IP);
    }

    @Test
    public void scanningAnotherServerReplacesTheConnection() throws Exception {
        TestSupport.startTemplateServer();
        try (ServerSocket other = new ServerSocket(2016, 1, InetAddress.getByName("127.0.0.2"))) {
            main.content = "127.0.0.2";
            main.connect();
            TestSupport.idleUntil(() -> main.isConnect);
            // The first connection's task still waits for its server's lines.
            main.content = "127.0.0.1";
            main.connect();
            // The switch counts as done once _IP names the new server. The socket must point there
            // too, not at the held connection.
            TestSupport.idleUntil(() -> "127.0.0.1".equals(Constants._IP));
            assertEquals("127.0.0.1", main.socket.getInetAddress().getHostAddress());
            assertEquals("成功建立连接", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAddressWhereNothingListensLeavesItDisconnected() throws Exception {
        main.content = "127.0.0.2";
        main.connect();
        TestSupport.idleUntil(() -> ShadowToast.showedToast("连接失败"));
        assertFalse(main.isConnect);
        // After the failure, _IP must still be the value setUp assigned.
        assertEquals("", Constants._IP);
    }

    /**
     * A 640x480 luminance frame, as the camera gives it, with a QR code of text inside the
     * scan area.
     */
    private static byte[] qrFrame(String text) throws Exception {
        // The 200x200 matrix is drawn black on a white 640x480 frame and centred: (640-200)/2 =
        // 220 columns in and (480-200)/2 = 140 rows down.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Row-major luminance bytes: index = row * 640 + column, so module (0,0) lands
                    // at 140 * 640 + 220 = 89820.
                    frame[(140 + y) * 640 + 220 + x] = 0;
                }
            }
        }
        return frame;
    }
}
