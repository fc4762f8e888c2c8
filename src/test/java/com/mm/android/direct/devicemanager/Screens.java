package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.zxing.client.android.CameraManager;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared steps of the device-screen tests: the camera module with a side-menu item open, the next
 * screen an activity starts, waiting for the screens' worker threads, typing into a field.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * The phone as the device screens expect it: camera and location granted, a back camera, on
     * a Wi-Fi network.
     */
    public static void phone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The camera module with the side-menu item of this id (raw/menu_listitems) open. */
    public static CCTVMainActivity cctvAt(int menuId) {
        phone();
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // The camera menu lists ids 1 to 9 in order after its header row: id n is row n.
        ((ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu)).performItemClick(null, menuId, 0);
        idle();
        return cctv;
    }

    public static Fragment content(CCTVMainActivity cctv) {
        return cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /** Opens the screen the activity started for a result, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the one that started it. */
    public static void returnTo(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread while the screens' worker threads run, until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Shows the picture to the scanner's camera as one preview frame, on a white ground; as a camera does, it goes
     * only to a frame the scanner asked for.
     */
    public static void showToCamera(ZxingView scanner, Bitmap picture) throws Exception {
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(com.zxing.captureview.R.id.preview_view)).getHolder());
        Field field = CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                frame[y * size.width + x] = (byte) Color.red(picture.getPixel(x, y));
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        camera.setOneShotPreviewCallback(null);
    }

    /** A device as the add screen saves one reached by its IP address, with its 4 channels. */
    public static Device saved(String name) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceType(3);
        device.setIp("192.0.2.20");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(4);
        device.setPreviewType(1);
        device.setPlaybackType(2);
        DeviceManager.instance().addDevice(device);
        device = DeviceManager.instance().getAllDevice(0).get(0);
        ChannelManager.instance().insertChannelsByDid(device.getId(), 4, "Channel");
        return device;
    }
}
