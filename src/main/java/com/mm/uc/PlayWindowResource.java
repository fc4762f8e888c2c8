/*
 * Reads the element's attributes once in the constructor into a map keyed by local name, then
 * serves each set call from that map. drawable() returns the referenced drawable when an entry has
 * a resource id. Otherwise it builds a GradientDrawable from a colour entry or a fixed default,
 * and text() does the same for strings. Toolbar images are kept apart as resource ids under string
 * keys, registered with setToolbarImage and loaded on each getToolbarImage call.
 */
package com.mm.uc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The cells' images, texts and backgrounds, read from the attributes of the
 * {@code <com.mm.uc.PlayWindow>} element: one attribute per ResourceType, named as the type
 * (Open_Image, HelpBack_Text, Cloud_LeftImage, ...), plus playWinBackground,
 * surfaceNormalBackground, surfaceFocusBackground and toolbarHeight. An attribute that is not
 * given falls back to a plain coloured shape or a short word.
 */
public class PlayWindowResource implements IResource {
    private final Context mContext;
    /**
     * 'app:Open_Image' is stored as 'Open_Image', so two attributes with the same local name but
     * different prefixes overwrite each other, and the later one in attribute order wins.
     */
    private final Map<String, TypedValue> mValues = new HashMap<>();
    private final Map<String, Integer> mToolbarImages = new HashMap<>();
    /**
     * Pixels, 24 dp by default, so at a density of 2.0 it starts at 48.
     */
    private int mToolbarHeight;

    public PlayWindowResource(Context context, AttributeSet attrs) {
        mContext = context;
        mToolbarHeight = (int) (24 * context.getResources().getDisplayMetrics().density);
        // With null attrs the loop never runs, the map stays empty and every lookup uses its
        // fallback.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            int id = attrs.getAttributeNameResource(i);
            // A name resource id of 0 means the attribute has no id behind its name, so it cannot
            // be resolved and is skipped.
            if (id == 0) {
                continue;
            }
            String name = attrs.getAttributeName(i);
            // A one-element array resolves just this attribute without a declared styleable, and
            // index 0 of the TypedArray is that attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
            TypedValue value = new TypedValue();
            if (a.getValue(0, value)) {
                // indexOf returns -1 for a name without a colon, so substring(0) keeps the whole
                // name.
                mValues.put(name.substring(name.indexOf(':') + 1), value);
            }
            a.recycle();
        }
        TypedValue height = mValues.get("toolbarHeight");
        // Only a dimension entry overrides the default, with getDimension turning, for example,
        // 32dp into pixels by the display metrics. An integer or string entry leaves the 24 dp
        // value.
        if (height != null && height.type == TypedValue.TYPE_DIMENSION) {
            mToolbarHeight = (int) height.getDimension(context.getResources().getDisplayMetrics());
        }
    }

    private Drawable drawable(String name, int color, int sizeDp, int strokeColor) {
        TypedValue v = mValues.get(name);
        // A resource id wins over any colour in the same entry, and mutate() gives this view its
        // own drawable state, so changes to it do not reach other users of that resource.
        if (v != null && v.resourceId != 0) {
            return mContext.getResources().getDrawable(v.resourceId, mContext.getTheme()).mutate();
        }
        GradientDrawable d = new GradientDrawable();
        // An entry such as #80FF0000 lies within the colour int types and its data is the ARGB
        // value. Any other entry uses the passed default colour.
        d.setColor(v != null && v.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && v.type <= TypedValue.TYPE_LAST_COLOR_INT ? v.data : color);
        // A positive size makes a circle of that many dp, so 40 dp at density 3.0 gives 120 by 120
        // px. Zero keeps a rectangle that stretches to the view.
        if (sizeDp > 0) {
            int px = (int) (sizeDp * mContext.getResources().getDisplayMetrics().density);
            d.setShape(GradientDrawable.OVAL);
            d.setSize(px, px);
        }
        // A stroke colour of 0 means no border. Any other gives a 2 px border whatever the
        // density.
        if (strokeColor != 0) {
            d.setStroke(2, strokeColor);
        }
        return d;
    }

    private CharSequence text(String name, String fallback) {
        TypedValue v = mValues.get(name);
        // coerceToString also prints colours, numbers and dimensions, so any such entry replaces
        // the fallback with its printed form.
        return v != null && v.coerceToString() != null ? v.coerceToString() : fallback;
    }

    /**
     * Green, blue and orange for open, replay and refresh, translucent cyan for zoom in and out,
     * and translucent white for the direction arrows and any other type.
     */
    private static int imageColor(ResourceType type) {
        switch (type) {
            case Open_Image:
                return Color.rgb(0x2e, 0x9e, 0x44);
            case Replay_Image:
                return Color.rgb(0x1e, 0x6f, 0xd9);
            case Reflash_Image:
                return Color.rgb(0xe8, 0x8a, 0x10);
            case Cloud_InImage:
            case Cloud_OutImage:
                return Color.argb(0xc0, 0x40, 0xc0, 0xf0);
            default:
                return Color.argb(0xc0, 0xff, 0xff, 0xff);
        }
    }

    @Override
    public void setOfflineText(TextView view) {
        // The text and colour are fixed, and no attribute changes them.
        view.setText("Offline");
        view.setTextColor(Color.WHITE);
    }

    @Override
    public void setControlImage(ResourceType type, ImageView view) {
        // With no attribute, the image falls back to a 40 dp circle in imageColor's colour.
        view.setImageDrawable(drawable(type.name(), imageColor(type), 40, 0));
    }

    @Override
    public void setControlText(ResourceType type, TextView view) {
        // The text is 'Help' when the attribute is absent, and the default background is black at
        // 0x80 alpha, roughly half transparent.
        view.setText(text(type.name(), "Help"));
        view.setTextColor(Color.WHITE);
        view.setBackground(drawable("", Color.argb(0x80, 0, 0, 0), 0, 0));
    }

    @Override
    public void setPlayWinBackground(View view) {
        view.setBackground(drawable("playWinBackground", Color.rgb(0x20, 0x20, 0x20), 0, 0));
    }

    @Override
    public void setSurfaceNormalBackground(View view) {
        // Normal and focused backgrounds differ only in their default border, dark grey versus
        // amber, so the focused cell stands out unless attributes override both.
        view.setBackground(drawable("surfaceNormalBackground", Color.BLACK, 0, Color.DKGRAY));
    }

    @Override
    public void setSurfaceFocusBackground(View view) {
        view.setBackground(drawable("surfaceFocusBackground", Color.BLACK, 0, Color.rgb(0xff, 0xc1, 0x07)));
    }

    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    /**
     * The value is taken in pixels and replaces the attribute value. It is only stored, and
     * nothing is redrawn here.
     */
    public void setToolbarHeight(int height) {
        mToolbarHeight = height;
    }

    /** Registers a toolbar image under a key that showToolbarImage names. */
    public void setToolbarImage(String key, int imageId) {
        // A later call with the same key replaces the earlier id.
        mToolbarImages.put(key, imageId);
    }

    public Drawable getToolbarImage(String key) {
        Integer id = mToolbarImages.get(key);
        // An unknown key gives null. A known key loads a new drawable on every call, without
        // mutate().
        return id == null ? null : mContext.getResources().getDrawable(id, mContext.getTheme());
    }
}
