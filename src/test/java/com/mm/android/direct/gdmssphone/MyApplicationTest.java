/*
 * Checks three things about the application that Robolectric creates from the manifest. It
 * registers itself as the singleton. Its database helper already holds a devices table. A second
 * onCreate clears a password-lock flag that was stored as passed.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void theApplicationSetsUpTheDatabaseAndAsksForThePasswordLockAgainInANewProcess() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // The sqlite_master query returns a row only when a table named devices exists, so
        // moveToFirst is true exactly when the schema was created at application start.
        Cursor tables = DBHelper.instance().getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {"devices"});
        assertTrue(tables.moveToFirst());
        tables.close();

        // passed in the last process; a notification opening the app now must ask again
        SharedPreferUtility.setPwdProtectIsChecked(app, true);
        app.onCreate();
        // The flag was written true just above, and it must read false after onCreate. So onCreate
        // resets the stored value rather than keeping it.
        assertFalse(SharedPreferUtility.getPwdProtectIsChecked(app));
    }
}
