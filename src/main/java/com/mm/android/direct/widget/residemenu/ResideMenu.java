package com.mm.android.direct.widget.residemenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu of a module: attached to an activity, it puts the menu view behind the
 * activity's screen. Opening shrinks the screen and moves it right so that the menu shows; a tap
 * on the moved screen closes the menu again.
 */
public class ResideMenu extends FrameLayout {
    /** How far the screen moves right, as a part of its width, while the menu is open. */
    private static final float OPEN_SHIFT = 0.7f;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final View mMenuView;
    private View mContent;
    private final View mCover;
    private OnMenuListener mListener;
    private float mScaleValue = 0.5f;
    private boolean mOpened;

    public ResideMenu(Activity activity, View menuView) {
        super(activity);
        mMenuView = menuView;
        mMenuView.setVisibility(View.INVISIBLE);
        addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCover = new View(activity);
        mCover.setVisibility(View.INVISIBLE);
        mCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    /**
     * Moves the activity's screen into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The menu is always drawn flat and without shadow; the callers ask for just that.
     */
    public void setUse3D(boolean use3D) {
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    /**
     * The size of the screen while the menu is open, as a part of its full size.
     */
    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    public void setShadowVisible(boolean visible) {
    }

    public void openMenu() {
        mOpened = true;
        mMenuView.setVisibility(View.VISIBLE);
        placeContent(mScaleValue, getWidth() * OPEN_SHIFT);
        mCover.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.openMenu();
        }
    }

    public void closeMenu() {
        mOpened = false;
        placeContent(1f, 0f);
        mCover.setVisibility(View.INVISIBLE);
        mMenuView.setVisibility(View.INVISIBLE);
        if (mListener != null) {
            mListener.closeMenu();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    private void placeContent(float scale, float shift) {
        for (View view : new View[] {mContent, mCover}) {
            if (view == null) {
                continue;
            }
            view.setPivotX(0);
            view.setPivotY(getHeight() / 2f);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(shift);
        }
    }
}
