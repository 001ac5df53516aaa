/*
 * Drives the QR scanner end to end under Robolectric. Before each test a signed-in user and a back
 * camera are set up. The test then creates the preview surface by hand and feeds the scanner's
 * capture handler a built NV21 preview frame carrying a join URL. It follows the started intent
 * into the check screen, where the join's details are loaded from the stub server, and submits the
 * approval. The requests the server recorded are checked at each step.
 */
package com.obdetor.ylplatform.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.CameraManager;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The id=9001 in this URL is expected back as join_id in both server requests, and the whole
     * string is expected verbatim as the codeStr extra.
     */
    private static final String CODE = "http://www.platform.example/mapi/index.php?act=deal_support&id=9001&type=1";

    @Before
    public void signIn() {
        StubServer.start();
        // The token and user id are written before any activity is built, so the screens under
        // test start already signed in.
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken("token-1001");
        preferences.setUserId("1001");
        // The phone's back camera, mounted turned as on most phones.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // ShadowCamera.addCameraInfo makes camera index 0 report this info through
        // Camera.getCameraInfo, so a lookup for a back-facing camera finds one.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A camera preview frame (NV21) that shows the code in its middle. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code fills half the shorter side and is centred. For a 640x480 preview, side is 240,
        // left is 200 and top is 120.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane of width*height bytes followed by interleaved chroma
        // at a quarter of the pixels, hence 3/2. For 640x480 that is 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xC8);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written, at row*width + column. Dark modules get a low
                // value and the rest keep the light background value.
                frame[(top + y) * width + left + x] = code.get(x, y) ? (byte) 0x10 : (byte) 0xC8;
            }
        }
        // Every chroma byte from width*height onward is set to 0x80, the YUV midpoint meaning no
        // colour, so the frame is plain greyscale.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        return frame;
    }

    @Test
    public void scanningAJoinCodeOpensItsCheckAndApprovesIt() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The preview SurfaceView is taken as the first child of the background view's parent, so
        // this lookup depends on the layout's child order.
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) scanner.findViewById(R.id.qr_code_view_background).getParent()).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder never creates a real surface, so each registered callback is
        // told of one here. Without this the scanner's surface-created handling would not run.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Running the main looper's queued work lets anything posted during surface creation
        // happen before the viewfinder's visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.qr_code_view_finder).getVisibility());

        // The camera hands over a frame that shows a join's code.
        Point size = CameraManager.get().getPreviewSize();
        ((Camera.PreviewCallback) scanner.getCaptureActivityHandler()).onPreviewFrame(frameShowing(CODE, size.x, size.y), null);
        // The frame is sized from the preview size the camera manager reports, so its byte count
        // matches that size. Waiting afterwards lets the scan's result handling and any request
        // finish before the started intent is read.
        Screens.waitForNetwork();

        Intent open = shadowOf(scanner).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(CheckActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CODE, open.getStringExtra("codeStr"));
        // The scanner is expected to close itself once it has handed the code on.
        assertTrue(scanner.isFinishing());

        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, open).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(check);
        assertTrue(texts.toString(), texts.contains("老周"));
        assertTrue(texts.toString(), texts.contains("13900139003"));
        // The check screen's detail request is expected to carry the id parsed from the scanned
        // URL.
        assertEquals("9001", StubServer.lastRequest("mapi/index.php/deal_support/deal_audit").get("join_id"));

        check.findViewById(R.id.btn_check_submit).performClick();
        Screens.waitForNetwork();
        // Submitting is expected to send the audit with the same join id and then close the check
        // screen.
        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/deal_support/add_audit");
        assertNotNull(sent);
        assertEquals("9001", sent.get("join_id"));
        assertTrue(check.isFinishing());
    }
}
