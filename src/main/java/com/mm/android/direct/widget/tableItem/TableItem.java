/*
 * Compound row that inflates device_item into itself, keeps references to its root, icon, arrow
 * and title views, and hides the divider line. Only the XML constructor exists, so it is created
 * from layouts. Callers then style it through the setters, each of which does nothing if its view
 * was not found in the layout.
 */
package com.mm.android.direct.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.utility.UIUtility;

public class TableItem extends LinearLayout {

    private TextView mTitle;
    private ImageView mIcon;
    private ImageView mArrow;
    private View mContentView;
    public TableItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.device_item, this);

        mContentView = findViewById(R.id.root);
        mIcon = (ImageView)findViewById(R.id.device_icon);
        mArrow = (ImageView)findViewById(R.id.device_arrow);
        mTitle = (TextView)findViewById(R.id.device_item_desc);

        //hide line
        View line = findViewById(R.id.line);
        line.setVisibility(View.GONE);

    }

    public ImageView getArrow() {
        return mArrow;
    }

    /**
     * The padding is set after the background because a background drawable that carries its own
     * padding can replace the view's padding; the 12, 8, 4 and 8 values (left, top, right, bottom)
     * go through UIUtility.dip2px with this view's context.
     */
    public void setContentBackgroundRes(int drawableRes) {
        if (mContentView != null) {
            mContentView.setBackgroundResource(drawableRes);
            int leftPadding = UIUtility.dip2px(getContext(), 12.0f);
            int topPadding = UIUtility.dip2px(getContext(), 8.0f);
            int rightPadding = UIUtility.dip2px(getContext(), 4.0f);
            int bottomPadding = UIUtility.dip2px(getContext(), 8.0f);
            mContentView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    public void setIconBackgroundRes(int drawableRes) {
        if (mIcon != null) {
            mIcon.setBackgroundResource(drawableRes);
        }
    }

    public void setIconVisibility(int visibility) {
        if (mIcon != null) {
            mIcon.setVisibility(visibility);
        }
    }

    public void setArrowBackgroundRes(int drawableRes) {
        if (mArrow != null) {
            mArrow.setBackgroundResource(drawableRes);
        }
    }

    public void setArrowVisibility(int visibility) {
        if (mArrow != null) {
            mArrow.setVisibility(visibility);
        }
    }

    public void setTitleText(String text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    /**
     * Resolves the string resource through the view's context, so stringRes must be a valid string
     * id or getString throws.
     */
    public void setTitleText(int stringRes) {
        if (mTitle != null) {
            mTitle.setText(getContext().getString(stringRes));
        }
    }
}
