/*
 * Runs the first-time account setup screen for a discovered network device: it collects a new
 * admin password, its confirmation and an optional email or phone contact, validates them, then
 * initialises the device account on a worker thread. Device details arrive as a serialized
 * DEVICE_NET_INFO_EX extra, and one byte of its reset-way array decides whether the contact is
 * email or phone. Validation uses local rules, or, when opened with the "fromAlarmBox" extra, a
 * password specification fetched by MAC and checked in the async callback. The worker reports
 * through mHandler, and success opens DeviceCloudUpdateActivity, whose OK result closes this
 * screen with CLOSE_DEVICE_INIT.
 */
package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PwdStrengthBar;
import com.mm.buss.init.GetPwdSpecificationMacListener;
import com.mm.buss.init.GetPwdSpecificationMacTask;

import java.io.UnsupportedEncodingException;

public class DeviceInitActivity extends BaseActivity implements View.OnClickListener ,GetPwdSpecificationMacListener {
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_FAILD = 2;
    /**
     * Result code handed back to the caller when the user closes this screen or the follow-up
     * cloud update screen returns OK.
     */
    public static final int CLOSE_DEVICE_INIT = 40004;

    private CustomEditText contact;
    private CustomEditText newPwd;
    private CustomEditText confirmPwd;

    private String contactStr;
    private String newPwdStr;

    /**
     * 1 means the contact field takes an email, any other value means a phone number. Set once in
     * onCreate and read by the view setup, validation and the worker thread.
     */
    private int contactType;
    private PwdStrengthBar newPwdBar;
    private PwdStrengthBar confirmPwdBar;
    private TextView mSure;
    /**
     * Replaced by the worker's search callback when a search result carries the same serial
     * number, so the IP retry uses fresh data.
     */
    private DEVICE_NET_INFO_EX devicNetInfo;
    /**
     * Non-zero only while the worker's fallback device search is running.
     */
    private long mSearchHandle = 0;
    /**
     * Upper-cased serial number of the device, kept to recognise the same device among search
     * results. It stays null when no device info was passed.
     */
    private String mGetSN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        devicNetInfo = (DEVICE_NET_INFO_EX)getIntent().getSerializableExtra("devicNetInfo");
        if(devicNetInfo != null){
        	// The second-to-last byte of the reset-way array selects the contact type. For
        	// example, with a 4-byte array whose byte at index 2 is 1, contactType becomes 1
        	// (email). Arrays of 2 bytes or fewer always give phone.
        	if(StringUtility.getByteArray(devicNetInfo.byPwdResetWay).length > 2){
        		if(StringUtility.getByteArray(devicNetInfo.byPwdResetWay)[StringUtility.getByteArray(devicNetInfo.byPwdResetWay).length-2] == 1){
        			contactType = 1;
        		}else{
        			contactType = 0;
        		}
                      	
        	}else{
        		contactType = 0;
        	}
        	mGetSN = com.mm.logic.utility.StringUtility.byteArray2String(devicNetInfo.szSerialNo).toUpperCase();
        }
        // initView reads contactType, so it must run after the block above.
        initView();
        initTitle();
    }

    private void initView() {
        contact = (CustomEditText) findViewById(R.id.device_init_contact);
        mSure = (TextView) findViewById(R.id.device_init_sure);
        newPwd = (CustomEditText) findViewById(R.id.device_init_password);
        confirmPwd = (CustomEditText) findViewById(R.id.password_confirm);
        confirmPwdBar= (PwdStrengthBar) findViewById(R.id.device_confirm_pwd_strength);
        newPwdBar= (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
        mSure.setOnClickListener(this);
        // Each password field updates its own strength bar on every edit. Each bar is shown only
        // while its field has focus.
        newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				   newPwdBar.updateBar(StringUtility.getPwdStrength(s.toString()));
			}
        });
        
        confirmPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				   confirmPwdBar.updateBar(StringUtility.getPwdStrength(s.toString()));
			}
        });
        newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					newPwdBar.setVisibility(View.VISIBLE);
				}else{
					newPwdBar.setVisibility(View.GONE);
				}
			}
		});
        confirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					confirmPwdBar.setVisibility(View.VISIBLE);
				}else{
					confirmPwdBar.setVisibility(View.GONE);
				}
			}
		});
        confirmPwdBar.setVisibility(View.GONE);
        newPwdBar.setVisibility(View.GONE);
        // Phone mode switches to a phone keypad and caps input at 11 characters, matching the
        // 11-character checks applied later.
        if (contactType == 1) {
            contact.setHint(getResources().getString(R.string.device_init_email));
        } else {
            contact.setInputType(InputType.TYPE_CLASS_PHONE);
            contact.setHint(getResources().getString(R.string.device_init_phone));
			InputFilter[] filters = {new InputFilter.LengthFilter(11)};
			contact.setFilters(filters);
        }
    }

    private void initTitle() {
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
        titleCenter.setText(getResources().getString(R.string.add_devices_init));
        // The left button is hidden and the back key is consumed, so the close button on the right
        // is the user's way out.
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.common_title_close);
        rightBtn.setOnClickListener(this);
    }

    /**
     * Worker that performs the account initialisation off the UI thread. It also serves as the
     * search callback for its own fallback search, which can swap devicNetInfo for a fresh result.
     */
    class initThread extends Thread implements CB_fSearchDevicesCB {

        @Override
        public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX) {
        		// Compares serials in upper case, so a result matches mGetSN regardless of letter
        		// case.
        		String sn = com.mm.logic.utility.StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
        		Log.i("nxw", "StartSearchDevices sn:"+sn);
        		if(mGetSN.equals(sn.toUpperCase())){
        			devicNetInfo = devicNetInfoEX;
        		}
        }

        @Override
        public void run() {
            // A missing device info skips all SDK calls and reports failure with the code -404.
            if(devicNetInfo != null){
                // The request is built once from the current devicNetInfo. A later search refresh
                // changes only the IP used in the by-IP retry, not these copied fields.
                NET_IN_INIT_DEVICE_ACCOUNT in = new NET_IN_INIT_DEVICE_ACCOUNT();
                in.byInitStatus = devicNetInfo.byInitStatus;
                in.byPwdResetWay = devicNetInfo.byPwdResetWay;
                System.arraycopy(devicNetInfo.szMac, 0, in.szMac, 0, devicNetInfo.szMac.length);
                try {
                    System.arraycopy(newPwdStr.getBytes("UTF-8"), 0, in.szPwd, 0, newPwdStr.getBytes("UTF-8").length);
                    // The account being initialised is always named "admin".
                    System.arraycopy("admin".getBytes("UTF-8"), 0, in.szUserName, 0, "admin".getBytes("UTF-8").length);
                    // An empty contact sends neither mail nor phone. Otherwise the contact goes
                    // into exactly one of the two fields, chosen by contactType.
                    if (contactStr.length() != 0) {
                        if (contactType == 1) {
                            System.arraycopy(contactStr.getBytes("UTF-8"), 0, in.szMail, 0, contactStr.getBytes("UTF-8").length);
                        } else {
                            System.arraycopy(contactStr.getBytes("UTF-8"), 0, in.szCellPhone, 0, contactStr.getBytes("UTF-8").length);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                NET_OUT_INIT_DEVICE_ACCOUNT out = new NET_OUT_INIT_DEVICE_ACCOUNT();
                boolean init = false;
                
                // Up to three attempts, each with a 5000 ms timeout, stopping at the first
                // success.
                for(int i = 0; i < 3; i++){
                    init = INetSDK.InitDevAccount(in, out, 5000, null);
                    Log.i("nxw","InitDevAccount:"+init+"initCount:"+i+"over");
                    if(init){
                        break;
                    }
                }
                if(!init){
                    // Refresh the device info by searching again, then retry by IP
                    Log.i("nxw","StartSearchDevices again");
                    // Passes this thread as the callback, so invoke can replace devicNetInfo while
                    // the thread sleeps for 5 seconds before stopping the search.
                    mSearchHandle = INetSDK.StartSearchDevices(this);
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(mSearchHandle != 0){
                        Log.i("nxw", "StartSearchDevices over");
                        INetSDK.StopSearchDevices(mSearchHandle);
                        mSearchHandle = 0;
                    }
                    // Two more attempts addressed by the IP string of the possibly refreshed
                    // devicNetInfo, for at most five SDK attempts in all.
                    for(int i = 0; i < 2; i++){
                        init = INetSDK.InitDevAccountByIP(in, out, 5000, null, StringUtility.byteArray2String(devicNetInfo.szIP));
                        Log.i("nxw","InitDevAccountByIP:"+init+" ip:"+StringUtility.byteArray2String(devicNetInfo.szIP)+"initCount:"+i+"over");
                        if(init){
                            break;
                        }
                    }
                    
                }
                if (init) {
                    mHandler.obtainMessage(INIT_SUCCESS).sendToTarget();
                } else {
                    // On failure the SDK's last error code travels as the message object. The UI
                    // only shows a generic failure toast.
                    Message message = mHandler.obtainMessage(INIT_FAILD, INetSDK.GetLastError());
                    mHandler.sendMessage(message);
                }
            }else{
                Message message = mHandler.obtainMessage(INIT_FAILD, -404);
                mHandler.sendMessage(message);
            }
        }
    }
    
    /**
     * Fetches the device's password rules by its MAC string, with zero padding trimmed. The answer
     * arrives in onGetPwdSpecificationMacResult, which finishes validation and may start the
     * worker.
     */
    private void getPwdSpecificationMac() {
        if (devicNetInfo != null) {
            try {
                GetPwdSpecificationMacTask mGetPwdSpecificationMac = new GetPwdSpecificationMacTask(new String(devicNetInfo.szMac,"UTF-8").trim(), this);
                mGetPwdSpecificationMac.execute("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 0x000000BC is the request code used when the success handler opens the cloud update
    	// screen. Its OK result closes this screen as well.
    	if(requestCode == 0x000000BC && resultCode == RESULT_OK){
    		setResult(CLOSE_DEVICE_INIT);
    		finish();
    	}
    }

    /**
     * Hides the progress dialog shown before the fetch, then checks the password against the
     * device-supplied spec in order: match, no Chinese, minimum and maximum length, allowed
     * characters, combination rule, contact. The first failure shows a toast and returns without
     * starting the worker.
     */
    @Override
    public void onGetPwdSpecificationMacResult(int resultCode,
            NET_OUT_PWD_SPECI pwdSpeci) {
        Log.i("info", "resultCode="+resultCode);
        Log.i("nxw", "get pwd spec over resultCode="+resultCode);
        hindProgressDialog();
        
        String newPassword = newPwd.getText().toString();
        String confirmPassword = confirmPwd.getText().toString();
        
       // A failed spec fetch shows the generic init-failed toast and nothing else.
       if(resultCode == GetPwdSpecificationMacTask.RESULT_OK){
                if (!newPassword.equals(confirmPassword)) {
                    showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
                    return;
                } else if (StringUtility.isChineseStr(newPassword)) {
                    showToast(getResources().getString(R.string.device_password_rule));
                    return;
                } else if (newPassword.length() < pwdSpeci.nMinPwdLen) {
                    String tag = String.format(getResources().getString(R.string.device_pwd_rule_min), pwdSpeci.nMinPwdLen);
                    showToast(tag);
                    return;
                } else if(newPassword.length() > pwdSpeci.nMaxPwdLen){
                    String tag = String.format(getResources().getString(R.string.device_pwd_rule_max), pwdSpeci.nMaxPwdLen);
                    showToast(tag);
                    return;
                } else {
                    char[] pwdchars=newPassword.toCharArray();
                    char[] chars = new char[0];
                    
                    String type = null;
                    try {
                        // szCharList is the list of allowed special characters and szType names
                        // the allowed letter and digit classes ("Lower", "Upper", "Number").
                        chars = new String(pwdSpeci.szCharList,"UTF-8").trim().toCharArray();
                        type = new String(pwdSpeci.szType,"UTF-8").trim();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();

                    }
                    boolean lowercase=false;
                    boolean uppercase=false;
                    boolean digit=false;
                    boolean special = false;
                    // Each character must be a lowercase letter, uppercase letter or digit whose
                    // class szType allows, or else appear in the special list; anything else is
                    // rejected. For example, with type "Lower Number", "Ab1" fails because 'A'
                    // falls through and is not in the list.
                    for(int i=0;i<pwdchars.length;i++){
                        char when=pwdchars[i];
                        if(type.contains("Lower") && when>='a' &&  when <='z'){
                            lowercase=true;
                        }else if(type.contains("Upper") && when >= 'A' && when <= 'Z'){
                            uppercase = true;
                        }else if(type.contains("Number") && when >= '0' && when <= '9'){
                            digit = true;
                        }else if(chars.length > 0){
                            // special is set as soon as a match is found. Reaching the last list
                            // entry without a match rejects the password.
                            for(int j = 0; j < chars.length;j++){
                                if(pwdchars[i] == chars[j]){
                                    special = true;
                                    break;
                                }
                                if(j == chars.length - 1){
                                    showToast(getResources().getString(R.string.device_password_rule));
                                    return;
                                }
                            }
                        }else{
                            showToast(getResources().getString(R.string.device_password_rule));
                            return;
                        }
                    }
                    // nCombine 1 demands at least one special character. nCombine 2 demands at
                    // least two of the four classes, so "abc123" passes with lowercase and digit
                    // (count 2). Other values add no requirement.
                    if(pwdSpeci.nCombine == 1){
                        if(!special){
                            showToast(R.string.device_password_rule_combine_1);
                            return;
                        }
                    }else if(pwdSpeci.nCombine == 2){
                        boolean [] temp = {lowercase,digit,special,uppercase};
                        int index =0;
                        for(int i = 0; i< temp.length; i++){
                            if(temp[i]){
                               index ++; 
                            }
                        }
                        if( index < 2){
                            showToast(R.string.device_password_rule_combine_2);
                            return;
                        }
                    }
                    if (contactType == 1 && contact.getText().toString().length() > 0
                            && !StringUtility.checkEmail(contact.getText().toString())){
                        showToast(getResources().getString(R.string.ddns_invalid_email));
                        return;
                    }
                    // A phone contact may be empty, but if given it must reach 11 characters.
                    if (contactType != 1 && contact.getText().toString().length() < 11
                            && contact.getText().toString().length() > 0){
                        showToast(getResources().getString(R.string.device_init_china_tips));
                        return;
                    }
                    showProgressDialog(getResources().getString(R.string.device_init_initializing), false);
                    // The worker reads these fields, so they are stored before it starts.
                    contactStr = contact.getText().toString();
                    newPwdStr = newPwd.getText().toString();
                    new initThread().start();
                }
         }else{
             Log.i("info","get rule error");
             showToast(getResources().getString(R.string.device_init_failed));
         }
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows the previous one too closely, so one tap cannot start two
        // workers.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_right_image:
                setResult(CLOSE_DEVICE_INIT);
                finish();
                break;
            case R.id.device_init_sure:
                hindSoftKeyboard();
                // The alarm-box path leaves all validation to the spec callback, which starts the
                // worker itself.
                if (getIntent().getBooleanExtra("fromAlarmBox", false)) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    getPwdSpecificationMac();
                    break;
                }

                String newPass = newPwd.getText().toString();
                String confirm = confirmPwd.getText().toString();
                
                // checkDevPwd reports problems as codes: 60001 mismatch, 60002 rule violation,
                // 60003 bad length. Any other value falls through to the contact checks.
                int result = StringUtility.checkDevPwd(newPass, confirm);
                if ( result == 60001) {
                    showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));                  
                    break;
                } else if (result == 60002) {
                    showToast(getResources().getString(R.string.device_password_rule));
                    break;
                } else if (result == 60003) {
                    showToast(getResources().getString(R.string.device_password_rule_length));
                    break;
                } else if (contact.getText().toString().length() > 0
                						&& contactType==1
                						&& !StringUtility.checkEmail(contact.getText().toString())){
                		showToast(getResources().getString(R.string.ddns_invalid_email));
                		break;
                }else if(contactType != 1 && contact.getText().toString().length() < 11
                        && contact.getText().toString().length() > 0){
                    showToast(getResources().getString(R.string.device_init_china_tips));
                    break;
                }
                contactStr = contact.getText().toString();
                newPwdStr = newPwd.getText().toString();
                // A non-empty contact is checked again here, and a phone number must now be
                // exactly 11 characters long.
                if(contactStr!=null&&contactStr.length()!=0){
                	if(contactType==1){
                		if(!StringUtility.checkEmail(contactStr)){
                			showToast(getResources().getString(R.string.ddns_invalid_email));
                    		break;
                		}
                	}else{
                		if(contactStr.length()!=11){
                			showToast(getResources().getString(R.string.device_init_china_tips));
                    		break;
                		}
                	}
                }
                showProgressDialog(getResources().getString(R.string.device_init_initializing), false);
                new initThread().start();

                break;
            default:
                break;
        }
    }

    /**
     * Created as an activity field, so it runs on the main thread and can touch views. Worker
     * results that arrive after the activity starts finishing are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	if(isFinishing()){
        		return;
        	}
            hindProgressDialog();
            switch (msg.what) {
                case INIT_SUCCESS:
                	if(newPwd.getEditableText()!=null){
                	// Passes the device MAC and the entered password to the cloud update screen.
                	// The request code is the one onActivityResult checks.
                	startActivityForResult(new Intent(DeviceInitActivity.this,
                			DeviceCloudUpdateActivity.class).putExtra("mac", new String(devicNetInfo.szMac).trim()).putExtra("pwd",newPwd.getEditableText().toString()), 0x000000BC);}
                    break;
                case INIT_FAILD:
                    showToast(getResources().getString(R.string.device_init_failed));
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key so the screen cannot be left while setup is in progress; it closes
        // through the close button or a finished follow-up screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
