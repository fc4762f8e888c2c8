/*
 * A tip page with a back button and one row that opens MsgNotReceiverMoreHelpActivity. Opening
 * uses the activity_right and activity_left animations, and closing uses their _back counterparts.
 */
package com.mm.android.direct.localsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Tips for when push messages don't arrive, with a row to the longer help.
 */
public class MsgNotReceiverTipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_not_receiver_tip);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.msg_not_receiver_title);
        View back = findViewById(R.id.title_left_image);
        // The back button's background is set in code, replacing whatever the layout gives it.
        back.setBackgroundResource(R.drawable.title_back_btn_s);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // overridePendingTransition applies to the transition just started, so it has to
                // follow finish here and startActivity below.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        findViewById(R.id.msg_not_receiver_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MsgNotReceiverTipActivity.this, MsgNotReceiverMoreHelpActivity.class));
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
    }
}
