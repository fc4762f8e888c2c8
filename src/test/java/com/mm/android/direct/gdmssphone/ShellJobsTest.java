/*
 * Walks the app shell through its screens under Robolectric, with ShadowSaxXml installed so the
 * XML-driven menus parse. Robolectric only records the activities an app starts, so each test
 * reads the started intent from a shadow queue, builds the next screen from that intent itself,
 * and hands results back with receiveResult where a screen waits for one. The flows covered are
 * splash to home, the password lock dialog, module launches and restarts, the side menu and its
 * survival across recreation, a local setting picked in the list picker, a notification behind the
 * lock, the QR password reset, and the help and about pages. State passes between screens through
 * the dss_password and dss_config preference files, which tests write to set up a case or read to
 * check an outcome.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.ZxingView;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.about.AboutActivity;
import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.about.UserExperienceActivity;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.devicemanager.Screens;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.localsetting.LocalSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The shell's jobs through its screens: start, password lock, home, side menu, local settings, and
 * the More menu's password reset by QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class ShellJobsTest {
    /**
     * Read anew in setUp before each test. The three permissions are granted before any screen is
     * built, so screens that check them find them granted.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Runs the main thread until an activity is started (the splash waits a second on a worker). */
    private Intent nextStarted() throws InterruptedException {
        // Polls for up to 60 rounds of 50 ms, about three seconds. Each round drains the main
        // looper and then pops the application's queue of started activities. null means nothing
        // was started within that time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String target(Intent intent) {
        // Throws NullPointerException on a null intent or one with no explicit component, so a
        // missing start fails the calling test at this point.
        return intent.getComponent().getClassName();
    }

    @Test
    public void theAppStartsThroughTheSplashToTheHomeScreen() throws Exception {
        // With no password stored, the splash leads straight to MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), target(home));
    }

    @Test
    public void thePasswordLockRefusesAWrongPasswordAndLetsTheRightOneThrough() throws Exception {
        // A stored password together with isOpen 1 turns the lock on, so the splash starts
        // DialogActivity instead of home.
        app.getSharedPreferences("dss_password", 0).edit().putString("password", "1234").putInt("isOpen", 1).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent lock = nextStarted();
        assertEquals(DialogActivity.class.getName(), target(lock));

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, lock).setup().get();
        EditText password = (EditText) dialog.findViewById(R.id.enter_password_edit);
        password.setText("0000");
        // A wrong password leaves the dialog open with an error on the field. The right one
        // finishes it with RESULT_OK.
        dialog.findViewById(R.id.group_confirm).performClick();
        assertFalse(dialog.isFinishing());
        assertNotNull(password.getError());

        password.setText("1234");
        dialog.findViewById(R.id.group_confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The splash waits for the lock's result, and only after it is handed back does the splash
        // go on to MainActivity.
        shadowOf(splash).receiveResult(lock, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(MainActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void eachModuleOpensFromTheHomeScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] areas = {R.id.cctv_module_area, R.id.door_module_area, R.id.alarm_module_area};
        Class<?>[] modules = {CCTVMainActivity.class, DoorActivity.class, AlarmActivity.class};
        for (int i = 0; i < areas.length; i++) {
            // taps closer than half a second count as one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            main.findViewById(areas[i]).performClick();
            // getNextStartedActivity pops the queue, so each iteration sees only the start caused
            // by its own tap.
            assertEquals(modules[i].getName(), target(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void aSideMenuItemSwitchesTheCameraModuleScreen() {
        CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
        // local settings is menu id 8; its row follows the group's header row
        int child = 0;
        // The loop has no upper bound, so a child with id 8 must exist in group 0.
        while (((CCTVMainActivity.MenuItem) menu.getExpandableListAdapter().getChild(0, child)).id != 8) {
            child++;
        }
        // performItemClick takes a flat list position. The header of group 0 holds position 0, so
        // child index c sits at position c + 1.
        menu.performItemClick(null, child + 1, 0);
        // Draining the main looper lets the fragment switch complete before findFragmentById reads
        // the content area.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                instanceof LocalSettingFragment);
    }

    @Test
    public void theChosenMenuScreenIsShownAgainWhenTheCameraModuleIsRecreated() {
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        // recreated once on live preview, then again on local settings (menu id 8, row 8 below the header)
        controller.recreate();
        ((ExpandableListView) controller.get().findViewById(R.id.mainmenu_leftmenu)).performItemClick(null, 8, 0);
        // The idle commits the switch before the second recreate. That recreate builds a new
        // instance from saved state, whose content area must again hold LocalSettingFragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The new instance is taken from the controller, because the earlier reference points at
        // the destroyed activity.
        CCTVMainActivity cctv = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                instanceof LocalSettingFragment);
    }

    @Test
    public void aLocalSettingChosenInTheListPickerIsKept() {
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        CCTVMainActivity cctv = controller.get();
        LocalSettingFragment settings = new LocalSettingFragment();
        // The fragment is placed in the content area directly, without going through the side
        // menu.
        cctv.switchContent(settings);
        shadowOf(Looper.getMainLooper()).idle();

        settings.getView().findViewById(R.id.setting_ptz).performClick();
        // The PTZ setting opens the list picker for a result. Tapping row 2 in the picker built
        // from that intent finishes the picker at once.
        Intent pick = shadowOf(cctv).getNextStartedActivityForResult().intent;
        assertEquals(CommonSpinnerActivity.class.getName(), target(pick));
        CommonSpinnerActivity picker = Robolectric.buildActivity(CommonSpinnerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        shadowOf(list).performItemClick(2);
        assertTrue(picker.isFinishing());

        // The picker's result is fed back through the activity to the fragment. Row 2 ends up as
        // ptz 3 in dss_config and as the text 3, one more than the row index.
        shadowOf(cctv).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, app.getSharedPreferences("dss_config", 0).getInt("ptz", 0));
        assertEquals("3", ((TextView) settings.getView().findViewById(R.id.setting_ptz_value)).getText().toString());
    }
    @Test
    public void theLastModuleOpensAgainOnTheNextStart() {
        // A Position extra of DOOR makes MainActivity start DoorActivity on its own, with no tap
        // on the home screen.
        Intent start = new Intent(app, MainActivity.class).putExtra("Position", "DOOR");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals(DoorActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void aNotificationOpensItsModuleBehindThePasswordLock() {
        app.getSharedPreferences("dss_password", 0).edit().putString("password", "1234").putInt("isOpen", 1)
                .putBoolean("IsLogin", false).commit();
        // With the lock on and IsLogin false, this notification intent first starts the lock
        // dialog. Only after RESULT_OK does MainActivity start CCTVMainActivity, passing the msg
        // extra through unchanged.
        Intent push = new Intent(app, MainActivity.class).putExtra("type", true).putExtra("source", 7)
                .putExtra("msg", "cam::1::0::VideoMotion::2026-01-01 10:00:00::0::0::5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), target(lock));
        // The lock intent is reused as the result data. The test needs only RESULT_OK to get
        // through.
        shadowOf(main).receiveResult(lock, Activity.RESULT_OK, lock);
        Intent module = shadowOf(main).getNextStartedActivity();
        assertEquals(CCTVMainActivity.class.getName(), target(module));
        assertEquals("cam::1::0::VideoMotion::2026-01-01 10:00:00::0::0::5", module.getStringExtra("msg"));
    }

    @Test
    public void aDevicesPasswordIsResetByItsQrCodeAfterTheScannerRefusedAnotherCode() throws Exception {
        CCTVMainActivity cctv = Screens.cctvAt(9);
        Screens.click(Screens.content(cctv).getView(), R.id.more_reset_pwd);
        // The More screen's reset button starts the QR scanner, and Screens.next builds that
        // scanner from the started intent.
        final CaptureActivity scanner = Screens.next(cctv, CaptureActivity.class);
        // the hint is confirmed, then the camera is aimed at a code
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ZxingView camera = (ZxingView) scanner.findViewById(R.id.zxing_view);
        // The first code shown to the camera is refused, so the scanner shows the Scan failed!
        // toast and stays open.
        Screens.showToCamera(camera, EncoderManager.encodeToQR("SN:4C0123456", 200));
        Screens.waitForToast("Scan failed!");
        assertFalse(scanner.isFinishing());

        // the scanner reads again a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second code is accepted, and waitFor polls until the scanner is finishing.
        Screens.showToCamera(camera, EncoderManager.encodeToQR("PRST-SN4C0123456-1", 200));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        // Once the scanner's result is returned to cctv, a toast shows the success message joined
        // to the reset mail text.
        Screens.returnTo(cctv, scanner);
        Screens.waitForToast(app.getString(R.string.more_reset_scan_success) + ","
                + app.getString(R.string.email_reset_email_addr) + " admin@localhost");
    }

    @Test
    public void moreLeadsToHelpPagesAboutWithItsLogSwitchAndTheAnalyticsOptIn() {
        HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        // The first help row starts a screen whose URL extra points at the English start page
        // among the bundled help assets.
        shadowOf((ListView) help.findViewById(R.id.list)).performItemClick(0);
        assertEquals("file:///android_asset/help/html-en/help_start.html",
                shadowOf(help).getNextStartedActivity().getStringExtra("URL"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the first tap on the logo arms the switch, four quick ones after it switch the log on
        for (int i = 0; i < 5; i++) {
            // Taps come 100 ms apart, so all five land within half a second of the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            about.findViewById(R.id.log_enter).performClick();
        }
        assertTrue(app.getSharedPreferences("dss_config", 0).getBoolean("openLog", false));
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("V3.2.0"));

        about.findViewById(R.id.user_experience).performClick();
        Intent optIn = shadowOf(about).getNextStartedActivity();
        UserExperienceActivity experience = Robolectric.buildActivity(UserExperienceActivity.class, optIn).setup().get();
        // The checkbox writes flurryEnable false into dss_config. Because the read defaults to
        // true, the assertion also fails if the key was never written.
        experience.findViewById(R.id.user_experience_checkbox).performClick();
        assertFalse(app.getSharedPreferences("dss_config", 0).getBoolean("flurryEnable", true));
    }
}
