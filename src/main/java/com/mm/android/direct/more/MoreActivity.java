/*
 * Fragment for the "more" menu, whose five table rows lead to password protection settings, a
 * scan-based password reset, help, about and a feedback web page. The reset row asks for camera
 * permission, then starts CaptureActivity with request 124. The scanned "result" comes back in
 * onActivityResult and is passed to a ResetPwdWithAppIDTask while a wait dialog is shown. The task
 * reports through an onResetPwdResult callback, which closes the dialog and shows a toast with the
 * outcome.
 */
package com.mm.android.direct.more;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.about.AboutActivity;
import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.localsetting.PasswordSettingActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.tableItem.TableItem;
import com.mm.buss.device.ResetPwdTask;
import com.mm.buss.device.ResetPwdWithAppIDTask;

import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MoreActivity extends BaseFragment implements
        View.OnClickListener, ResetPwdWithAppIDTask.ResetPwdWithAppIDListener , ResetPwdTask.ResetPwdListener {

    private TableItem        mResetPwd;
    private TableItem        mPwdConfigView;
    private TableItem        mHelpView;
    private TableItem        mAboutView;
    private TableItem        mFeedBackView;

    /**
     * Feedback page addresses: the first is used when the default locale's country code is "CN",
     * the second otherwise.
     */
    private static final String URL_CN = "https://mobile.feedback.example/feedback/feedback.jsp?lang=cn";
    private static final String URL_EN = "https://mobile.feedback.example/feedback/feedback.jsp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRequestedOrientation(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cctv_more_layout, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.fun_more);

        ImageView title_left = (ImageView) view.findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_menu_btn);
        title_left.setOnClickListener(this);

        // Each row is set up the same way, with a selector background, an icon, a title, a visible
        // arrow and this fragment as click listener.
        mResetPwd = (TableItem) view.findViewById(R.id.more_reset_pwd);
        mPwdConfigView = (TableItem) view.findViewById(R.id.more_password_config);
        mHelpView = (TableItem) view.findViewById(R.id.more_help);
        mAboutView = (TableItem) view.findViewById(R.id.more_about);
        mFeedBackView = (TableItem) view.findViewById(R.id.more_feedback);

        // content背景
        mResetPwd.setContentBackgroundRes(R.drawable.common_gray_rectangle_selector);
        mPwdConfigView.setContentBackgroundRes(R.drawable.common_gray_rectangle_selector);
        mHelpView.setContentBackgroundRes(R.drawable.common_gray_rectangle_selector);
        mAboutView.setContentBackgroundRes(R.drawable.common_gray_rectangle_selector);
        mFeedBackView.setContentBackgroundRes(R.drawable.common_gray_rectangle_selector);

        // icon背景
        mResetPwd.setIconBackgroundRes(R.drawable.more_body_password_reset_n);
        mPwdConfigView.setIconBackgroundRes(R.drawable.more_body_password_n);
        mHelpView.setIconBackgroundRes(R.drawable.more_body_help_n);
        mAboutView.setIconBackgroundRes(R.drawable.more_body_about_h);
        mFeedBackView.setIconBackgroundRes(R.drawable.more_body_suggestion_n);

        // 标题内容
        mResetPwd.setTitleText(R.string.more_reset_pwd);
        mPwdConfigView.setTitleText(R.string.local_cfg_pwd_protect);
        mHelpView.setTitleText(R.string.fun_help);
        mAboutView.setTitleText(R.string.help_title_about);
        mFeedBackView.setTitleText(R.string.fun_feedback);

        mPwdConfigView.setArrowBackgroundRes(R.drawable.devicemanager_arrow_select);
        mPwdConfigView.setArrowVisibility(View.VISIBLE);

        mResetPwd.setArrowBackgroundRes(R.drawable.devicemanager_arrow_select);
        mResetPwd.setArrowVisibility(View.VISIBLE);

        mHelpView.setArrowBackgroundRes(R.drawable.devicemanager_arrow_select);
        mHelpView.setArrowVisibility(View.VISIBLE);

        mAboutView.setArrowBackgroundRes(R.drawable.devicemanager_arrow_select);
        mAboutView.setArrowVisibility(View.VISIBLE);

        mFeedBackView.setArrowBackgroundRes(R.drawable.devicemanager_arrow_select);
        mFeedBackView.setArrowVisibility(View.VISIBLE);

        mResetPwd.setOnClickListener(this);
        mPwdConfigView.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        mAboutView.setOnClickListener(this);
        mFeedBackView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 124 with returned data starts a reset; resultCode plays no part here. Every
        // request code still reaches the superclass afterwards.
        if (requestCode == 124
                && data != null) {
            onResetPwd(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();

        switch (id) {
            case R.id.title_left_image:
                // Opens the side main menu, then requests a garbage collection, which the VM may
                // ignore.
                UIUtility.showLeftMainMenu(this);
                System.gc();
                break;
            // The other screens start with request codes 1, 2 and 3, which onActivityResult does
            // not act on.
            case R.id.more_password_config:{
                Intent intent = new Intent();
                intent.setClass(getContext(), PasswordSettingActivity.class);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.more_reset_pwd:
                // The scanner is started only from onGuarantee, that is, once camera permission is
                // granted. Closing or denying leaves the screen unchanged.
                HiPermission.create(getContext())
                        .checkSinglePermission(Manifest.permission.CAMERA,
                                new PermissionCallback() {
                                    @Override
                                    public void onClose() {
                                    }
                                    @Override
                                    public void onFinish() {
                                    }
                                    @Override
                                    public void onDeny(String permission, int position) {
                                    }
                                    @Override
                                    public void onGuarantee(String permission,
                                                            int position) {
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), CaptureActivity.class);
                                        intent.putExtra("type", "resetPwd");
                                        startActivityForResult(intent,
                                                124);
                                    }
                                });
                break;
            case R.id.more_help:{
                Intent intent = new Intent();
                intent.setClass(getContext(), HelpListActivity.class);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.more_about:{
                Intent intent = new Intent();
                intent.setClass(getContext(), AboutActivity.class);
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.more_feedback:{

                String url;
                // The choice goes by country, not language. A zh_CN locale gives "CN" and the
                // Chinese page, while zh_TW gives "TW" and the default page.
                String language = Locale.getDefault().getCountry();
                if(language.equals("CN")) {
                    url = URL_CN;
                }else {
                    url = URL_EN;
                }

                Intent intent = new Intent();
                intent.putExtra("URL", url);
                // CommonWebViewActivity reads this int as a string resource id for its title.
                intent.putExtra("title_center", R.string.fun_feedback);
                intent.setClass(getContext(), CommonWebViewActivity.class);
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    /**
     * Shows a wait dialog and starts the reset task with the scanned text; an onResetPwdResult
     * callback later closes the dialog.
     */
    private void onResetPwd(Intent data) {
        showProgressDialog(R.string.common_msg_wait, false);
        String result = data.getStringExtra("result");
        Log.i("nxw_scan_result", result);
        ResetPwdWithAppIDTask resetTask = new ResetPwdWithAppIDTask(this, result.toString());
        resetTask.execute();
    }

    /**
     * Two-argument callback: result 1 means success, and the toast joins the success text, ", ",
     * the email-address label, a space and resultData. Any other result shows a fixed failure
     * text.
     */
    @Override
    public void onResetPwdResult(int result, String resultData) {
    	hindProgressDialog();
        if(result == 1){
        	String resultInfo =  getResources().getString(R.string.more_reset_scan_success)  + ", " + 
        			getResources().getString(R.string.email_reset_email_addr) + " " + resultData;
            showToast(resultInfo);
        }else {
            showToast(R.string.more_reset_scan_failed);
        }
    }

	/**
	 * Left empty, so this fragment acts on no messages.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Three-argument callback: success builds the same message but with only a comma before the
	 * label. On failure, errorCode is turned into a message by ErrorHelper.getEmailError.
	 */
	@Override
	public void onResetPwdResult(int result, String resultData, String errorCode) {
        hindProgressDialog();
        if(result == 1){
        	String resultInfo =  getResources().getString(R.string.more_reset_scan_success)  + "," + 
        			getResources().getString(R.string.email_reset_email_addr) + " " + resultData;
            showToast(resultInfo);
        }else {
        	showToast(ErrorHelper.getEmailError(errorCode,getContext()));
        }
	}
}
