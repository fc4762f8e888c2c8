/*
 * Reads a bound pair and a start value from the intent, clamps them into one range, and shows that
 * range on a SeekBar whose progress starts at zero. mValue is shared: the seek listener rewrites
 * it and its label, and the confirm button returns it. Back returns RESULT_CANCELED with no data.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Sets one number of a device setting (a delay in seconds, a level) between "min" and "max",
 * starting at "delay", under the title "configTitle". Returns RESULT_OK with "delay".
 */
public class DelaySettingActivity extends BaseActivity {
    private int mMin;
    private int mValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_setting_layout);
        mMin = getIntent().getIntExtra("min", 0);
        // A max below mMin is raised to mMin, so the bar's maximum max - mMin is never negative; a
        // missing "max" leaves a bar with a single position.
        int max = Math.max(mMin, getIntent().getIntExtra("max", mMin));
        // Clamps the start value into [mMin, max]: with min 5 and max 30, a delay of 40 gives 30,
        // 2 gives 5, and a missing delay gives 5.
        mValue = Math.min(max, Math.max(mMin, getIntent().getIntExtra("delay", mMin)));
        String title = getIntent().getStringExtra("configTitle");
        TextView titleView = (TextView) findViewById(R.id.title_center);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.delay_setting_title);
        }
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        final TextView valueView = (TextView) findViewById(R.id.delay_value);
        valueView.setText(String.valueOf(mValue));
        SeekBar seekBar = (SeekBar) findViewById(R.id.delay_seekbar);
        // SeekBar progress starts at 0, so the range is shifted down by mMin: min 5 and value 12
        // give progress 7 on a bar of 25.
        seekBar.setMax(max - mMin);
        seekBar.setProgress(mValue - mMin);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Undoes the shift. The listener is attached after the progress is set, so only
                // later moves reach it, and fromUser is not checked.
                mValue = mMin + progress;
                valueView.setText(String.valueOf(mValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.delay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The result stays within [min, max] because the bar keeps progress between 0 and
                // max - mMin.
                data.putExtra("delay", mValue);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
