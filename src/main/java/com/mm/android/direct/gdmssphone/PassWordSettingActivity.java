/*
 * Lets the user turn on password protection for opening the app and set or change that password,
 * keeping both in the "dss_password" preferences under "password" and "isOpen". SplashActivity
 * reads the same two keys at startup and asks for the password when "isOpen" is 1. The toggle,
 * edit button and save button share the table rows and mSaveBtn's visibility: the toggle opens the
 * entry table, the edit button shows or hides the old-password row, and save checks the entries
 * before writing. Turning protection on while no password is stored saves nothing until Save
 * succeeds, and turning it off writes "isOpen" 0 but keeps the stored password.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.utility.CommonUtils;

public class PassWordSettingActivity extends BaseActivity {
    
    private int mIsOpen = 0;
    private String mPassword;
    private Button mSaveBtn;
    /**
     * Reads the stored password and flag once here, so mPassword stays at its loaded value while
     * the screen is open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止输入法自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.setting_layout_password);
        
        ImageView imageBack = (ImageView)findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_btn_back);
        imageBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Returns RESULT_OK whether or not anything was saved.
                PassWordSettingActivity.this.setResult(RESULT_OK, null);
                PassWordSettingActivity.this.finish();
            }
            
        });
        
        TextView tv = (TextView)this.findViewById(R.id.title_center);
        tv.setText( R.string.local_cfg_pwd_protect);
        
        SharedPreferences loadSettings = getSharedPreferences("dss_password", MODE_PRIVATE);
        mPassword = loadSettings.getString("password", null);
        mIsOpen = loadSettings.getInt("isOpen", mIsOpen);
        
        final TableLayout tableLayout=(TableLayout)findViewById(R.id.password_confirm_table);
        final TableRow tableRow=(TableRow)findViewById(R.id.old_password_row);
        final TableRow newPsdRow = (TableRow)findViewById(R.id.new_password_row);
        
        final EditText oldText = (EditText)findViewById(R.id.old_password_edit);
        final EditText newText = (EditText)findViewById(R.id.new_password_edit);
        final EditText confirmText = (EditText)findViewById(R.id.password_confirm_edit);
        // Clears the mismatch error on the confirm field once it loses focus, so an old error does
        // not stay shown after the user moves on.
        confirmText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean enable) {
				if(!enable){
					confirmText.setError(null);
				}
			}
		});
        final Button passwordEditBtn = (Button)findViewById(R.id.edit_password);
        // The listener reads mSaveBtn, which is only assigned further down; this works because the
        // click can only happen after onCreate has finished.
        passwordEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the save button's visibility as the open/closed state, so the old-password
                // row, table and save button always appear and disappear together.
                if(mSaveBtn.getVisibility() == View.GONE){
                    tableRow.setVisibility(View.VISIBLE);
                    tableLayout.setVisibility(View.VISIBLE);
                    mSaveBtn.setVisibility(View.VISIBLE);
                }
                else{
                    tableRow.setVisibility(View.GONE);
                    tableLayout.setVisibility(View.GONE);
                    mSaveBtn.setVisibility(View.GONE);
                }
            }
        });
        
        final ImageView toggleBtn = (ImageView) this.findViewById(R.id.toggleButton1);
        // Any stored value other than 0 counts as on, and only then is the edit button shown.
        if( mIsOpen == 0){
            toggleBtn.setSelected(false);
        }else{
            toggleBtn.setSelected(true);
            passwordEditBtn.setVisibility(View.VISIBLE);
        }
        
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!toggleBtn.isSelected()){
                    // With no stored password, "isOpen" is left unchanged here; it becomes 1 only
                    // when Save stores a new password.
                    if(mPassword ==null){
                        tableLayout.setVisibility(View.VISIBLE);
                        mSaveBtn.setVisibility(View.VISIBLE);
                        // Styles the new-password row as the table's first row here and as a
                        // middle row when a password exists.
                        newPsdRow.setBackgroundResource(R.drawable.table_first_item);
                    }else{
                    	newPsdRow.setBackgroundResource(R.drawable.table_center_item);
                    	passwordEditBtn.setVisibility(View.VISIBLE);
                        SharedPreferences settings = getSharedPreferences("dss_password", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("isOpen", 1);
                        editor.commit();
                    }
                    toggleBtn.setSelected(true);
                }else{
                	passwordEditBtn.setVisibility(View.GONE);
                	tableLayout.setVisibility(View.GONE);
                	mSaveBtn.setVisibility(View.GONE);
                    SharedPreferences settings = getSharedPreferences("dss_password", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("isOpen", 0);
                    editor.commit();
                    toggleBtn.setSelected(false);
                }
            }
        });
        
    
        mSaveBtn = (Button) this.findViewById(R.id.password_save);
        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {   
			@Override
			public void onClick(View v) {
				// With no stored password only the new and confirm entries must match; otherwise
				// the old entry must equal mPassword first. Two empty entries count as matching.
				if(mPassword==null){
					if(!newText.getText().toString().equals(confirmText.getText().toString())){
						confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
						confirmText.requestFocus();
						return;
					}
				}else{
					if(!oldText.getText().toString().equals(mPassword)){
						oldText.requestFocus();
						oldText.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
						return;
					}
					if(!newText.getText().toString().equals(confirmText.getText().toString())){
						confirmText.requestFocus();
						confirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
						return;
					}	
				}
				SharedPreferences settings = getSharedPreferences("dss_password", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Stores the confirm text, which equals the new text after the checks above, and
				// turns protection on in the same commit.
				editor.putString("password", confirmText.getText().toString());
				editor.putInt("isOpen", 1);
				editor.commit();
				
				// The dialog cannot be cancelled, so closing this screen goes through its confirm
				// button.
				AlertDialog dialog = new AlertDialog.Builder(PassWordSettingActivity.this).setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_pwd_modify_success).setCancelable(false)
						.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			            	   @Override
			            	   public void onClick(DialogInterface dialog, int which) {
			            		   PassWordSettingActivity.this.setResult(RESULT_OK, null);
                       				PassWordSettingActivity.this.finish();
			            	   }
			            }).show();
				CommonUtils.setAlertButtonCenter(dialog,0);

			}
        });
    }    
}
