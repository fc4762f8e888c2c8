/*
 * Shows a full-screen dialog for switching an alarm box's mode. init reads the device and its
 * current state from the arguments, shows the current scene, and turns the active mode's button
 * into a disarm button by tagging it. About 100 ms after the view is built, the three mode buttons
 * grow from 0.6 scale in a short animation. A tap dismisses the dialog and either reports a mode
 * code to the listener or opens BoxModeSettingActivity to configure a mode.
 */
package com.mm.android.direct.alarm.box;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.AlarmBoxDevice;

public class BoxModeChangeFragment extends DialogFragment implements View.OnClickListener {
    public interface ChangeModeListener {
        /**
         * @param code 0 to disarm, 1 home mode, 2 outside mode, 3 custom mode
         */
        void changeMode(int code);
    }

    /**
     * May stay null; clicks then only dismiss the dialog or open the setting screen.
     */
    private ChangeModeListener mListener;
    private View mainView;
    /**
     * Must be present in the arguments under alarmBoxStateInfo: init reads bEnable from it without
     * a null check, and it is passed on to the setting screen.
     */
    private CFG_COMMGLOBAL_INFO currentInfo;
    private AlarmBoxDevice mCurAlarmBox;
    private SharedPreferences mPrefs;
    private ImageView mThirdImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which calling it in onCreate ensures.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null only when the fragment is shown as a dialog, so this fragment must
        // be shown that way rather than added as a plain fragment.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainView = inflater.inflate(R.layout.alarm_choose_mode, null);
        init(mainView);
        // Starts after init has already shrunk the buttons, so they are drawn small first and then
        // animated.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnim(mainView.findViewById(R.id.box_state_1), mainView.findViewById(R.id.box_state_2), mainView.findViewById(R.id.box_state_3));
            }
        }, 100);
        return mainView;
    }

    public void setListener(ChangeModeListener listener) {
        mListener = listener;
    }

    private void init(View view) {
        mCurAlarmBox = (AlarmBoxDevice) getArguments().getSerializable("alarmBoxInfo");
        currentInfo = (CFG_COMMGLOBAL_INFO) getArguments().getSerializable("alarmBoxStateInfo");
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View state_1 = view.findViewById(R.id.box_state_1);
        View state_2 = view.findViewById(R.id.box_state_2);
        View state_3 = view.findViewById(R.id.box_state_3);
        // Matches the first keyframe of startAnim, so the buttons do not jump in size when the
        // animation starts.
        state_1.setScaleX(0.6f);
        state_2.setScaleX(0.6f);
        state_3.setScaleX(0.6f);
        state_1.setScaleY(0.6f);
        state_2.setScaleY(0.6f);
        state_3.setScaleY(0.6f);

        state_3.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);

        mThirdImg = (ImageView) view.findViewById(R.id.img_3);
        // Default icon for the third button; it is replaced below when the current scene is 8.
        mThirdImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.alarmbox_body_add_n));

        ImageView currentStateImg = (ImageView) view.findViewById(R.id.current_state_img);
        TextView currentStateText = (TextView) view.findViewById(R.id.current_state_text);
        // When the box is not enabled no button is tagged, so each of the three buttons requests
        // its own mode.
        if (currentInfo.bEnable) {
            // the button of the active mode is tagged and turns into a disarm button
            switch (currentInfo.emCurrentScene) {
                // Example: scene 1 is shown as outdoor and box_state_2 is tagged, so tapping it
                // later sends 0 instead of 2. Scene 2 and any unlisted scene tag box_state_1, and
                // scene 8 tags box_state_3.
                case 1:
                    currentStateImg.setImageResource(R.drawable.alarmbox_model_body_out_n);
                    currentStateText.setText(R.string.alarmbox_state_outdoor);
                    ((ImageView) view.findViewById(R.id.img_2)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                    ((TextView) view.findViewById(R.id.text_2)).setText(R.string.alarmbox_state_disarm);
                    view.findViewById(R.id.box_state_2).setTag(1);
                    break;
                case 2:
                    currentStateImg.setImageResource(R.drawable.alarmbox_model_body_home_n);
                    currentStateText.setText(R.string.alarmbox_state_indoor);
                    ((ImageView) view.findViewById(R.id.img_1)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                    ((TextView) view.findViewById(R.id.text_1)).setText(R.string.alarmbox_state_disarm);
                    view.findViewById(R.id.box_state_1).setTag(1);
                    break;
                case 8:
                    currentStateImg.setImageResource(R.drawable.alarmbox_body_add_n);
                    currentStateText.setText(R.string.alarmbox_state_mystyle);
                    ((ImageView) view.findViewById(R.id.img_3)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                    ((TextView) view.findViewById(R.id.text_3)).setText(R.string.alarmbox_state_disarm);
                    view.findViewById(R.id.box_state_3).setTag(1);
                    break;
                default:
                    currentStateImg.setImageResource(R.drawable.alarmbox_model_body_home_n);
                    currentStateText.setText(R.string.alarmbox_state_indoor);
                    ((ImageView) view.findViewById(R.id.img_1)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                    ((TextView) view.findViewById(R.id.text_1)).setText(R.string.alarmbox_state_disarm);
                    view.findViewById(R.id.box_state_1).setTag(1);
                    break;
            }
        } else {
            currentStateImg.setImageResource(R.drawable.alarmbox_model_body_disarm_n);
            currentStateText.setText(R.string.alarmbox_state_disarm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.box_state_1:
                // Each mode button dismisses first; then a tagged button sends 0 and an untagged
                // one sends its own mode code.
                this.dismiss();
                if (v.getTag() != null) {
                    if (mListener != null) {
                        mListener.changeMode(0);
                    }
                } else {
                    if (mListener != null) {
                        mListener.changeMode(1);
                    }
                }
                break;
            case R.id.box_state_2:
                this.dismiss();
                if (v.getTag() != null) {
                    if (mListener != null) {
                        mListener.changeMode(0);
                    }
                } else {
                    if (mListener != null) {
                        mListener.changeMode(2);
                    }
                }
                break;
            case R.id.box_state_3:
                this.dismiss();
                // The third button reports a code only when a custom mode configuration is saved
                // for this box in the default preferences; otherwise it opens the setting screen
                // for CUSTOM, even when it carries the disarm tag.
                if (AlarmBoxHelper.hasModeConfig(mPrefs, mCurAlarmBox, AlarmBoxHelper.AlarmBoxMode.CUSTOM)) {
                    if (v.getTag() != null) {
                        if (mListener != null) {
                            mListener.changeMode(0);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.changeMode(3);
                        }
                    }
                } else {
                    gotoModeSetting(AlarmBoxHelper.AlarmBoxMode.CUSTOM);
                }
                break;
            case R.id.setting:
                this.dismiss();
                // The settings button always opens the setting screen at the HOME mode.
                gotoModeSetting(AlarmBoxHelper.AlarmBoxMode.HOME);
                break;
            case R.id.cancle:
                this.dismiss();
                break;
        }
    }

    private void gotoModeSetting(AlarmBoxHelper.AlarmBoxMode mode) {
        // Passes the requested mode and the same two objects this dialog received, under the same
        // keys it read them from.
        Intent intent = new Intent(getActivity(), BoxModeSettingActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("alarmBoxStateInfo", currentInfo);
        intent.putExtra("alarmBoxInfo", mCurAlarmBox);
        startActivity(intent);
    }

    private void startAnim(View... target) {
        // Both axes run through 0.6, 1, 0.8 and 0.9 over 800 ms, so each button overshoots to full
        // size and settles at 0.9.
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1f, 0.8f, 0.9f);
        PropertyValuesHolder scaleZ = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1f, 0.8f, 0.9f);
        for (View view : target) {
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(view, scaleY, scaleZ).setDuration(800);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());
            oa.start();
        }
    }
}
