package com.mm.android.direct.gdmssphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the application from the manifest (Robolectric creates it),
 * every permission the manifest asks for granted as at an install that grants them, the storage
 * mounted, the platform's XML parser (ShadowSaxXml), then the manifest's launcher activity and
 * each activity the app starts after it. Each screen is saved as target/start/NN-Name.png and its
 * name printed. Run: mvn -B -Dtest=StartApp test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = ShadowSaxXml.class)
public class StartApp {
    /** How long the app may take to start the next screen. */
    private static final long WAIT_MS = 5000;
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        follow(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity of the intent and then each one the app starts after it.
     */
    static void follow(Application app, Intent next) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = String.format("%02d-%s", n, type.getSimpleName());
            save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
            System.out.println("screen " + name);
            next = waitForNextScreen(app);
        }
    }

    /**
     * Runs the main thread until the app starts an activity of its own, or WAIT_MS pass. Intents
     * for other apps (settings, the store) are printed and passed over.
     */
    private static Intent waitForNextScreen(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(50);
            } else if (started.getComponent() != null
                    && app.getPackageName().equals(started.getComponent().getPackageName())) {
                return started;
            } else {
                System.out.println("outside the app: " + started);
            }
        }
        return null;
    }

    private static void save(View view, File file) throws Exception {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
