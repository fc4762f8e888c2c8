/*
 * Checks that a QR image shown in a camera preview frame is decoded and that its text reaches the
 * listener given to ZxingView.init. The test registers a back camera with the Robolectric shadow,
 * then resumes the view and hands it its preview surface so the camera is opened. It then encodes
 * the text as a QR bitmap, copies it into a raw preview frame and delivers that frame through the
 * shadow camera's preview callback. The decode result comes back through the main looper, so the
 * test sleeps and idles that looper until the listener has been called or time runs out.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.encode.EncoderManager;
import com.zxing.captureview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZxingViewTest {
    @Test
    public void aCardQrInACameraFrameReachesTheListener() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera index 0 as back-facing, so the view finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZxingView view = new ZxingView(activity);
        final List<Result> results = new ArrayList<Result>();
        view.init(activity, new IHandleDecodeListener() {
            @Override
            public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
                results.add(rawResult);
            }
        });
        view.onResume();
        // The surface callback is invoked by hand with the holder of the preview SurfaceView, as
        // if the surface had just been created.
        view.surfaceCreated(((SurfaceView) view.findViewById(R.id.preview_view)).getHolder());

        // The card is exported as a QR image; the camera then shows that image in a grey frame.
        String card = "H4sIAAAAAAAAAIuuVkrOz0vOTM0rUbJSMjQyNjE1MjW3UKoFAKhJ9i8cAAAA";
        // The copy loop below writes the bitmap into the frame row by row, so the bitmap's width
        // and height must not exceed the preview's width and height.
        Bitmap qr = EncoderManager.encodeToQR(card, 400);
        // The camera manager keeps its Camera in a private field, so reflection is used to reach
        // the instance whose shadow can deliver frames.
        Field field = CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view.getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized as a full luma plane plus half as many bytes again for chroma; a
        // 640x480 preview would give 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, the brightest luma value, so the area outside the QR image
        // reads as a light background.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // The QR pixels are pure black or white, so their red channel alone gives their
                // brightness; each row is placed at an offset of y times the preview width.
                frame[y * size.width + x] = (byte) Color.red(qr.getPixel(x, y));
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // This waits for at most 250 rounds of 20 ms, about 5 seconds, and stops as soon as a
        // result has been collected.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view is paused before the assertion, so the camera is released even if the check
        // below fails.
        view.onPause();

        // If nothing was decoded, results.get(0) throws, and the test fails.
        assertEquals(card, results.get(0).getText());
    }
}
