/*
 * Shows a modal confirmation dialog whose body is one of three layouts: a plain message, a
 * text-entry field or a check-box area, with cancel and confirm buttons below. Callers fill in a
 * Builder, whose create() builds the dialog and then pushes the stored settings into private
 * setters in a fixed order. The confirm button's opacity doubles as its active state: it starts at
 * 0.3, and only taps made while it is fully opaque dismiss the dialog and reach the confirm
 * listener. Toggling the check box moves that opacity between 0.3 and 1.0, and in edit mode a text
 * watcher enables the button only while the field holds text.
 */
package com.mm.android.direct.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

/**
 * Implements View.OnClickListener itself so the cancel and confirm buttons share one handler that
 * dispatches on the view id.
 */
public class ChooseAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * CANCEL_BUTTON and CONFIRM_BUTTON are the values onClick passes as `which` to the matching
     * listener.
     */
    public static final int CANCEL_BUTTON = 0;
    public static final int CONFIRM_BUTTON = 1;
    public static final int CHECK_BUTTON = 2;
    private Context mContext;
    private boolean mIsEditMode;
    private boolean mIsCheckMode;
    /**
     * Last state given to setChecked; taps on the check box track the live state in mCheckImage's
     * selected flag instead of this field.
     */
    private boolean checked;
    private View mNormalModeLayout;
    private TextView mMsgText;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    /**
     * Each listener is called after dismiss(); a null listener means the button only closes the
     * dialog.
     */
    private OnClickListener mCancelBtnListener;
    private OnClickListener mConfirmBtnListener;
    private View mLine;
    private View mEditModeLayout;
    private TextView mEditTextMsgText;
    private EditText mEditText;
    private LinearLayout mCheckLayout;
    private ImageView mCheckImage;
    private TextView mCheckText;
    private OnCheckChangedListener mCheckClickListener;
    private TextView mCheckMessage;

    /**
     * Checked makes the confirm button fully opaque, so onClick lets it act, and shows the checked
     * drawable; unchecked drops it back to 0.3. Unlike a user tap, this never calls the check
     * listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The views are already built by the constructor, so reflect the new state on them
        if (mCheckImage != null) {
            if (checked) {
                mConfirmBtn.setAlpha(1.0f);
                mCheckImage.setSelected(true);
                mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
            } else {
                mConfirmBtn.setAlpha(0.3f);
                mCheckImage.setSelected(false);
                mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
            }
        }
    }

    /**
     * Builds the whole view tree right away, so every setter can run straight after construction
     * without waiting for show(). The window has no title bar and a transparent background so only
     * the layout's own shape shows, and back presses and outside taps do not close it unless the
     * Builder overrides that.
     */
    public ChooseAlertDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.choose_alertdialog_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        mNormalModeLayout = findViewById(R.id.common_alertdialog_noraml_mode);
        mEditModeLayout = findViewById(R.id.common_alertdialog_edit_mode);
        mMsgText = (TextView) findViewById(R.id.common_alertdialog_msg);
        mCancelBtn = (TextView) findViewById(R.id.common_alertdialog_cancel);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn = (TextView) findViewById(R.id.common_alertdialog_confirm);
        // Semi-transparent means inactive to onClick, until a check-box tap or setChecked(true)
        // raises it to 1.0.
        mConfirmBtn.setAlpha(0.3f);
        mConfirmBtn.setOnClickListener(this);
        mLine = findViewById(R.id.common_alertdialog_line);
        mEditTextMsgText = (TextView) findViewById(R.id.common_alertdialog_editext_tips);
        mEditText = (EditText) findViewById(R.id.common_alertdialog_editext);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables the button and greys its text; any other text, even only
                // spaces, enables it, although getEditText later trims those spaces away.
                if (!"".equals(editable.toString())) {
                    mConfirmBtn.setTextColor(mContext.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
                    mConfirmBtn.setEnabled(true);
                } else {
                    mConfirmBtn.setTextColor(mContext.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
                    mConfirmBtn.setEnabled(false);
                }
            }
        });
        mCheckLayout = (LinearLayout)this.findViewById(R.id.check_layout);
        mCheckImage = (ImageView)this.findViewById(R.id.check);
        mCheckText = (TextView)this.findViewById(R.id.check_text);
        mCheckMessage = (TextView)this.findViewById(R.id.check_alertdialog_msg);
        // checked is still false while the constructor runs this, so the unchecked look is set
        // here; create() later applies the Builder's value through setChecked.
        if(checked){
            mConfirmBtn.setAlpha(1.0f);
            mCheckImage.setSelected(true);
            mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
        }else{
            mConfirmBtn.setAlpha(0.3f);
            mCheckImage.setSelected(false);
            mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
        }
        // Tapping the label runs the same toggle as tapping the box: opacity and drawable follow
        // the new state, the selected flag is flipped, and the listener gets the state after the
        // flip. For example an unselected box becomes selected, confirm goes to 1.0 and
        // onCheckChanged receives true.
        mCheckText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCheckImage.isSelected())
                {
                    mConfirmBtn.setAlpha(0.3f);
                    mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                }
                else
                {
                    mConfirmBtn.setAlpha(1.0f);
                    mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                mCheckImage.setSelected(!mCheckImage.isSelected());
                if (mCheckClickListener != null) {
                    mCheckClickListener.onCheckChanged(ChooseAlertDialog.this, mCheckImage.isSelected());
                }
            }
        });
        // Same toggle as the label handler, so either target changes the box.
        mCheckImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCheckImage.isSelected())
                {
                    mConfirmBtn.setAlpha(0.3f);
                    mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                }
                else
                {
                    mConfirmBtn.setAlpha(1.0f);
                    mCheckImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                mCheckImage.setSelected(!mCheckImage.isSelected());
                if (mCheckClickListener != null) {
                    mCheckClickListener.onCheckChanged(ChooseAlertDialog.this, mCheckImage.isSelected());
                }
            }
        });
    }

    public interface OnClickListener {
        void onClick(ChooseAlertDialog alertDialog, int which);
    }

    /**
     * Called after each user toggle with the new state.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(ChooseAlertDialog alertDialog, boolean check);
    }

    /**
     * Cancel always dismisses; confirm dismisses only at exactly 1.0 opacity, so a tap on a
     * semi-transparent confirm button does nothing. In both cases the dialog is dismissed before
     * the listener is called.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_alertdialog_cancel) {
            dismiss();
            if (mCancelBtnListener != null) {
                mCancelBtnListener.onClick(this, CANCEL_BUTTON);
            }
        }
        if (id == R.id.common_alertdialog_confirm) {
            // The confirm button is only active when fully opaque
            if (view.getAlpha() == 1.0f) {
                dismiss();
                if (mConfirmBtnListener != null) {
                    mConfirmBtnListener.onClick(this, CONFIRM_BUTTON);
                }
            }
        }
    }

    /**
     * Swaps the plain-message layout for the edit layout and greys the confirm text, matching the
     * look the text watcher gives an empty field. It must run before setMessage, which reads
     * mIsEditMode to choose the target view.
     */
    private void setIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        if (mIsEditMode) {
            mNormalModeLayout.setVisibility(View.GONE);
            mEditModeLayout.setVisibility(View.VISIBLE);
            mConfirmBtn.setTextColor(mContext.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
        } else {
            mNormalModeLayout.setVisibility(View.VISIBLE);
            mEditModeLayout.setVisibility(View.GONE);
            mConfirmBtn.setTextColor(mContext.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
        }
    }

    /**
     * Writes to the edit-mode prompt or to the plain message, depending on the mode already set.
     */
    private void setMessage(CharSequence msg) {
        if (mIsEditMode) {
            mEditTextMsgText.setText(msg);
        } else {
            mMsgText.setText(msg);
        }
    }

    /**
     * A null or empty name hides this button and the divider line between the buttons; the
     * listener is stored either way.
     */
    private void setNegativeButton(String name, OnClickListener listener) {
        mCancelBtnListener = listener;
        if (TextUtils.isEmpty(name)) {
            mCancelBtn.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mCancelBtn.setText(name);
        }
    }

    /**
     * Same rule as the negative button: an empty name hides this button and the shared divider,
     * leaving the other button alone.
     */
    private void setPositiveButton(String name, OnClickListener listener) {
        mConfirmBtnListener = listener;
        if (TextUtils.isEmpty(name)) {
            mConfirmBtn.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mConfirmBtn.setText(name);
        }
    }
    /**
     * Always shows the check area, even for a null text; setCheckMode, called after it in
     * create(), decides the final visibility.
     */
    private void setCheckText(String checkText,OnCheckChangedListener onchecklistener)
    {
        mCheckLayout.setVisibility(View.VISIBLE);
        mCheckText.setText(checkText);
        mCheckClickListener = onchecklistener;
    }

    /**
     * Check mode hides both the message and the edit layouts so the check area, with its own
     * message, fills the body; turning it off only hides the check area and leaves the others as
     * setIsEditMode set them.
     */
    private void setCheckMode(boolean isCheckMode) {
        mIsCheckMode = isCheckMode;
        if (mIsCheckMode) {
            mNormalModeLayout.setVisibility(View.GONE);
            mEditModeLayout.setVisibility(View.GONE);
            mConfirmBtn.setTextColor(mContext.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
            mCheckLayout.setVisibility(View.VISIBLE);
        } else {
            mCheckLayout.setVisibility(View.GONE);
        }
    }
    private void setCheckMessage(String checkMessage) {
        mCheckMessage.setText(checkMessage);
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed, so an entry of only
     * spaces gives an empty string.
     */
    public String getEditText() {
        return mEditText.getText().toString().trim();
    }


    /**
     * Collects settings without touching any view; nothing is built until create(). By default the
     * dialog can't be closed by back press or by an outside touch.
     */
    public static class Builder {
        private Context mContext;
        private String mNagativeBtnName;
        private String mPositiveBtnName;
        private boolean mIsEditMode = false;
        private boolean mCancelable = false;
        private boolean mCanceledOnTouchOutside = false;
        private CharSequence mMessage;
        private OnClickListener mNagativeBtnListener;
        private OnClickListener mPositiveBtnListener;
        private OnCheckChangedListener mCheckChangedListener;
        private String mCheckText;
        private String mCheckMessage;
        private boolean isCheckMode;
        private boolean isChecked;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resolves the string at once through the Builder's context.
         */
        public Builder setMessage(int resId) {
            mMessage = mContext.getResources().getString(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener l) {
            mNagativeBtnName = mContext.getResources().getString(resId);
            mNagativeBtnListener = l;
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener l) {
            mPositiveBtnName = mContext.getResources().getString(resId);
            mPositiveBtnListener = l;
            return this;
        }

        public Builder setNegativeButton(String str, OnClickListener l) {
            mNagativeBtnName = str;
            mNagativeBtnListener = l;
            return this;
        }

        public Builder setPositiveButton(String str, OnClickListener l) {
            mPositiveBtnName = str;
            mPositiveBtnListener = l;
            return this;
        }

        public Builder setIsEditMode(boolean isEditMode) {
            mIsEditMode = isEditMode;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        public Builder setCheckText(String checkText,OnCheckChangedListener l)
        {
            mCheckText = checkText;
            mCheckChangedListener = l;
            return this;
        }
        public Builder setCheckText(@StringRes int checkText,OnCheckChangedListener l)
        {
            mCheckText = mContext.getResources().getString(checkText);
            mCheckChangedListener = l;
            return this;
        }
        /**
         * Check mode replaces the dialog body with the check area; see setCheckMode.
         */
        public Builder setIsCheckMode(boolean isCheckMode)
        {
            this.isCheckMode = isCheckMode;
            return this;
        }

        public Builder setCheckMessage(String checkMessage) {
            mCheckMessage = checkMessage;
            return this;
        }

        public Builder setCheckMessage(@StringRes int checkMessage) {
            mCheckMessage = mContext.getResources().getString(checkMessage);
            return this;
        }

        /**
         * Initial check state, which also decides whether confirm starts active.
         */
        public Builder setChecked(boolean isChecked) {
            this.isChecked = isChecked;
            return this;
        }

        /**
         * Applies settings in the order the private setters rely on: edit mode before the message
         * so the text lands in the right view, check text before check mode so the mode can hide
         * what setCheckText showed, and the check state last so confirm's opacity reflects it. An
         * empty message leaves the layout's own text in place.
         */
        public ChooseAlertDialog create() {
            ChooseAlertDialog commonAlertDialog = new ChooseAlertDialog(mContext);
            commonAlertDialog.setCancelable(mCancelable);
            commonAlertDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            commonAlertDialog.setIsEditMode(mIsEditMode);
            if (!TextUtils.isEmpty(mMessage)) {
                commonAlertDialog.setMessage(mMessage);
            }
            commonAlertDialog.setNegativeButton(mNagativeBtnName, mNagativeBtnListener);
            commonAlertDialog.setPositiveButton(mPositiveBtnName, mPositiveBtnListener);
            commonAlertDialog.setCheckText(mCheckText,mCheckChangedListener);
            commonAlertDialog.setCheckMode(isCheckMode);
            commonAlertDialog.setCheckMessage(mCheckMessage);
            commonAlertDialog.setChecked(isChecked);
            return commonAlertDialog;
        }

        /**
         * Creates and shows in one call, returning the shown dialog so the caller can dismiss it
         * later.
         */
        public ChooseAlertDialog show() {
            ChooseAlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }
}
