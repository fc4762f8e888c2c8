/*
 * Reads the DatePicker only when confirm is pressed, so the day returned is whatever the picker
 * shows at that moment. The back button returns RESULT_CANCELED with no extras.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Picks the day to play back. Returns RESULT_OK with "year", "month" (1 to 12), "day" and the
 * "picture" extra it was given (true for picture playback).
 */
public class DateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_layout);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.date_title);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        final DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("year", picker.getYear());
                // DatePicker months run 0 to 11, hence +1; e.g. March is read as 2 and returned as
                // 3.
                data.putExtra("month", picker.getMonth() + 1);
                data.putExtra("day", picker.getDayOfMonth());
                // Echoed from the starting Intent so the caller can tell which playback asked; a
                // missing extra gives false.
                data.putExtra("picture", getIntent().getBooleanExtra("picture", false));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
