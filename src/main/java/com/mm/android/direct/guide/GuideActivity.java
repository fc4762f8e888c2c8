package com.mm.android.direct.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * What is new in the app. Opened from About ("isCanCanle" true) it just closes; opened on a first
 * start ("isCanCanle" false) it can't be left by back and goes on to the home screen.
 */
public class GuideActivity extends BaseActivity {
    private boolean mCanCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        mCanCancel = getIntent().getBooleanExtra("isCanCanle", true);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.guide_title);
        View back = findViewById(R.id.title_left_image);
        back.setVisibility(mCanCancel ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCanCancel) {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mCanCancel) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
