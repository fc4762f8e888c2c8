/*
 * Builds one single-line EditText for each "time" entry, in order, and keeps them in mLines so
 * save reads them back in the same order. Save checks each line with isPeriod and stops at the
 * first bad one, marking it with an error and focus. Only when every line passes does it return
 * the list. A missing "time" extra gives an empty screen, and its save returns an empty list.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the week's schedule of a detection: "time" holds 7 days of 6 periods, each
 * "mask HH:mm:ss-HH:mm:ss". Saving checks every line and returns RESULT_OK with the new "time".
 */
public class DetectShowActivity extends BaseActivity {
    /**
     * Group 1 is the mask and groups 2 to 7 hold the start and end hour, minute and second. The
     * pattern admits 99:99:99, so isTime checks the ranges.
     */
    private static final Pattern PERIOD =
            Pattern.compile("(\\d+) (\\d{2}):(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2}):(\\d{2})");

    private final ArrayList<EditText> mLines = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect_show_layout);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.detect_show_title);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ArrayList<String> times = getIntent().getStringArrayListExtra("time");
        LinearLayout list = (LinearLayout) findViewById(R.id.detect_show_list);
        // With no "time" extra the loop builds no lines.
        for (int i = 0; times != null && i < times.size(); i++) {
            EditText line = new EditText(this);
            line.setSingleLine(true);
            // Suggestions are turned off so the keyboard does not rewrite the time text.
            line.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            line.setText(times.get(i));
            list.addView(line);
            mLines.add(line);
        }
        findViewById(R.id.detect_show_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        ArrayList<String> times = new ArrayList<String>();
        for (int i = 0; i < mLines.size(); i++) {
            // Trimming lets surrounding spaces pass the check, and they are not saved.
            String text = mLines.get(i).getText().toString().trim();
            if (!isPeriod(text)) {
                // The message gets the 1-based line number. Returning before setResult keeps the
                // screen open for correction.
                mLines.get(i).setError(getString(R.string.detect_show_error, i + 1));
                mLines.get(i).requestFocus();
                return;
            }
            times.add(text);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("time", times);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A period is "mask HH:mm:ss-HH:mm:ss" with a time of day on both sides (24:00:00 ends a day).
     */
    static boolean isPeriod(String text) {
        Matcher m = PERIOD.matcher(text);
        // matches needs the whole text, so "1 08:00:00-12:00:00 x" fails.
        if (!m.matches()) {
            return false;
        }
        return isTime(m.group(2), m.group(3), m.group(4)) && isTime(m.group(5), m.group(6), m.group(7));
    }

    private static boolean isTime(String h, String m, String s) {
        // parseInt cannot throw here because each group holds exactly two digits. The mask is not
        // parsed, so any digit count passes.
        int hour = Integer.parseInt(h);
        int min = Integer.parseInt(m);
        int sec = Integer.parseInt(s);
        // Only exactly 24:00:00 passes with hour 24, so 24:00:01 fails. Otherwise 23:59:59 passes
        // and 12:60:00 fails.
        if (hour == 24) {
            return min == 0 && sec == 0;
        }
        return hour < 24 && min < 60 && sec < 60;
    }
}
