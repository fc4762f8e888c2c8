/*
 * setTimes copies the map into two parallel lists, one entry per row, then asks for a new layout
 * and a redraw. onMeasure sizes the height from the row count. onDraw walks the rows, paints each
 * day's label and background bar, then scales every typed period's seconds onto the bar in that
 * type's lane. All sizes are fixed in the constructor from the screen density.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.remoteconfig.common.SetTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws a week of record plan: one row per day (in the map's order), labelled with the day's key,
 * over a 24-hour bar with one lane per record type, where each period of that type is filled in
 * the type's colour.
 */
public class RecordScheduleView extends View {
    /**
     * 86400; period times in seconds are divided by this to place them along the bar.
     */
    private static final int DAY_SECONDS = 24 * 3600;

    /**
     * Row labels; index i here matches index i in mTimes.
     */
    private final List<String> mDays = new ArrayList<String>();
    private final List<List<RecordTime>> mTimes = new ArrayList<List<RecordTime>>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One colour per record type, indexed like RecordTime.getTime(type) and like the lanes.
     */
    private final int[] mTypeColors;
    private final float mRowHeight;
    private final float mLabelWidth;

    public RecordScheduleView(Context context) {
        this(context, null);
    }

    public RecordScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: at density 2 a row is 72 px, the label column 96 px and the text 26 px.
        float density = getResources().getDisplayMetrics().density;
        mRowHeight = 36 * density;
        mLabelWidth = 48 * density;
        mPaint.setTextSize(13 * density);
        mTypeColors = new int[] {getResources().getColor(R.color.config_record_normal),
                getResources().getColor(R.color.config_record_motion),
                getResources().getColor(R.color.config_record_alarm)};
    }

    public void setTimes(Map<String, List<RecordTime>> times) {
        mDays.clear();
        mTimes.clear();
        if (times != null) {
            for (Map.Entry<String, List<RecordTime>> day : times.entrySet()) {
                mDays.add(day.getKey());
                // A null list is kept and drawn as an empty bar.
                mTimes.add(day.getValue());
            }
        }
        // A new layout is needed because the height depends on the number of days.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven days at 72 px give 504 px plus padding; resolveSize keeps this within the parent's
        // limit.
        int height = (int) (mRowHeight * mDays.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + mLabelWidth;
        float width = getWidth() - getPaddingRight() - left;
        // 4 px above and 4 below each bar are left free, so at a 72 px row each of the 3 lanes is
        // (72 - 8) / 3 ≈ 21.3 px.
        float lane = (mRowHeight - 8) / RecordTime.TYPE_COUNT;
        for (int day = 0; day < mDays.size(); day++) {
            float top = getPaddingTop() + day * mRowHeight + 4;
            mPaint.setColor(getResources().getColor(R.color.shell_text));
            canvas.drawText(mDays.get(day), getPaddingLeft(), top + mRowHeight / 2, mPaint);
            mPaint.setColor(getResources().getColor(R.color.config_schedule_bg));
            canvas.drawRect(left, top, left + width, top + lane * RecordTime.TYPE_COUNT, mPaint);
            List<RecordTime> times = mTimes.get(day);
            for (int i = 0; times != null && i < times.size(); i++) {
                for (int type = 0; type < RecordTime.TYPE_COUNT; type++) {
                    SetTime period = times.get(i).getTime(type);
                    if (period == null) {
                        continue;
                    }
                    mPaint.setColor(mTypeColors[type]);
                    // With the bar starting at x 60 and 400 px wide, 06:00 (21600 s) maps to 60 +
                    // 400 * 21600 / 86400 = 160.
                    float begin = left + width * period.getBegin().toSeconds() / DAY_SECONDS;
                    float end = left + width * period.getEnd().toSeconds() / DAY_SECONDS;
                    canvas.drawRect(begin, top + lane * type, end, top + lane * (type + 1), mPaint);
                }
            }
        }
    }
}
