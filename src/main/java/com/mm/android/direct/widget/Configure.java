package com.mm.android.direct.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen facts and the drag state of the channel grid, shared by the screens that lay out by them.
 */
public class Configure {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity = 1f;

    /** The channel grid is being edited (items can be dragged or removed). */
    public static boolean isEditMode = false;
    /** An item of the grid is being dragged. */
    public static boolean isMove = false;
    /** A drag is moving the grid to another page. */
    public static boolean isChangingPage = false;
    public static int curentPage = 0;
    public static int countPages = 0;

    public static void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }
}
