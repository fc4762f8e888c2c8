/*
 * A single dialog-style activity that serves several small input prompts, picked by the integer
 * "type" extra: creating or renaming a group, checking a password, renaming an alarm output,
 * naming an emap, and entering a preset point number. Each branch of onCreate wires the confirm
 * and cancel buttons to its own validation and result. The validators write their error onto the
 * shared mTextName field and return false, so a failed confirm leaves the dialog open for another
 * try. Only the emap branch opens mDB, and onDestroy closes it.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DialogActivity extends Activity {
	private EditText mTextName;
	/**
	 * Opened only in the type 3 branch and read by volidateEMapName; for every other type it stays
	 * null, which onDestroy checks for.
	 */
	private SQLiteDatabase mDB;
	private InputMethodManager mInputManager;
	/**
	 * Created during field initialisation on the thread that builds the activity, and used to post
	 * the delayed setResult and finish calls.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_name);
		// A missing extra gives 0, which matches no branch, so the buttons get no listeners; only
		// the final cursor placement runs.
		final int type = getIntent().getIntExtra("type", 0);

		mTextName = (EditText) findViewById(R.id.groupname_edit);
		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		final Button confirmBtn = (Button) findViewById(R.id.group_confirm);
		final Button cancelBtn = (Button) findViewById(R.id.group_cancel);

		if (type == 5 || type == 6) {
			setTitle(getString(R.string.common_name_input));
			final String oldName = this.getIntent().getStringExtra("groupName");
			// -1 is the default when no channel is passed; addGroup reads it as "create the group
			// with no channels".
			final int channelId = this.getIntent().getIntExtra("channel_id", -1);
			mTextName.setText(oldName);
			
			// Removes characters that stringFilter strips as soon as they are typed. Calling
			// setText from here runs onTextChanged again, but on that pass the text is already
			// filtered, so the strings match and the recursion stops. The cursor is then moved to
			// the end because setText would otherwise reset it.
			mTextName.addTextChangedListener(new TextWatcher() {
				private int cou;
				private int selectionEnd;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					cou = before + count;
					String editStr = mTextName.getText().toString();
					String strFilter = stringFilter(editStr);
					if (!editStr.equals(strFilter)) {
						mTextName.setText(strFilter);
						Toast.makeText(DialogActivity.this,R.string.common_msg_illeagl_unicode, Toast.LENGTH_LONG).show();
					}
					mTextName.setSelection(mTextName.length());
					cou = mTextName.length();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final String groupName = mTextName.getText().toString().trim();
					// On failure validateGroupName has already put the error on mTextName, so
					// returning here keeps the dialog open.
					if (!validateGroupName(oldName, groupName)) {
						return;
					}
					// Type 5 creates a new group and type 6 renames the one named oldName; both
					// return the new name to the caller.
					if(type == 5){
						addGroup(groupName, channelId);
					}else{
						updataGroupName(oldName, groupName);
					}
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// The result is sent 200 ms after the hide request instead of at once, giving
					// the soft keyboard time to close before the activity finishes.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("groupName", groupName);
							setResult(RESULT_OK, intent);
							finish();
						}
					}, 200);
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 1) {
			setFinishOnTouchOutside(false);// 点击对话框外部时不关闭对话框
			mTextName.setVisibility(View.GONE);
			
			final EditText passText = (EditText)findViewById(R.id.enter_password_edit);
			passText.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.RC_account_enter_password));
			
			final String password = getIntent().getStringExtra("password");

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					String nPassword = passText.getText().toString();
					// Requires an exact, case-sensitive match with the "password" extra; a wrong
					// entry shows an error and keeps the dialog open.
					if (nPassword == null || !nPassword.equals(password)) {
						passText.setError(getString(R.string.login_psw_error));
						return;
					}

					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Passes back the intent that started this dialog, so the caller gets its own
					// extras again with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
					// When the "flag" extra is true, cancelling logs out through LoginModule,
					// calls MyApplication's finishActivity, and ends the process with
					// System.exit(0).
					if(getIntent().getBooleanExtra("flag", false))
					{
						LoginModule.instance().logOutAll();
						MyApplication.getInstance().finishActivity();
						System.exit(0);
					}
				}
			});
		} else if (type == 2) {
			setTitle(R.string.common_name_input);
			final int deviceId = getIntent().getIntExtra("deviceId", 0);
			final int num = getIntent().getIntExtra("channel_id", 0);

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// updateAlarmOut validates the trimmed text and saves it only when validation
					// passes; on false the error is already shown and the dialog stays open.
					if (updateAlarmOut(deviceId, num)){
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 200);
						
					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 3) {
			setTitle(getString(R.string.common_name_input));
			final String preName = getIntent().getStringExtra("name");
			if (preName != null) {
				mTextName.setText(preName);
			}

			// The database handle is kept in mDB so volidateEMapName can query the emap table on
			// each confirm.
			mDB = openOrCreateDatabase("devicechannel.db", MODE_PRIVATE,
					null);

			mTextName.addTextChangedListener(new TextWatcher() {

				private int cou;
				  private int selectionEnd;
				        
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					cou = before + count;
                    String editStr = mTextName.getText().toString();
                    String strFilter = stringFilter(editStr);
                    if(!editStr.equals(strFilter)){
                    	mTextName.setText(strFilter);
                    	Toast.makeText(DialogActivity.this,R.string.common_msg_illeagl_unicode, Toast.LENGTH_LONG).show();
                    }
                    mTextName.setSelection(mTextName.length());
                    cou = mTextName.length();
                    
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
	                
				}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
					final String groupName = mTextName.getText().toString().trim();
					if (groupName == null || groupName.length() == 0) {
						mTextName.setError(getString(R.string.common_name_null));
					} else if (!groupName.equals(preName)
							&& !volidateEMapName(groupName)) {
						mTextName.setError(getString(R.string.common_name_exist));
					} else {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("emapName", groupName);
								setResult(RESULT_OK, intent);
								finish();
							}
						}, 200);
					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});

		} else if (type == 4) {
			setTitle(getString(R.string.preview_preset_point_input));
			// The number keypad helps, but input is still parsed and range-checked on confirm.
			mTextName.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					int point = 0;
					// Empty or non-numeric text makes parseInt throw, and that case shows the same
					// range error as an out-of-range value.
					try {
						point = Integer.parseInt(mTextName.getText()
								.toString().trim());
					} catch (Exception e) {
						mTextName.setError(getString(R.string.preview_preset_point_range));
						return;
					}

					// Only 1 to 127 is accepted: "0" or "128" sets the range error, while "5"
					// returns point 5 in the result intent.
					if (point < 1 || point > 127) {
						mTextName.setError(getString(R.string.preview_preset_point_range));
						return;
					}

					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Intent intent = new Intent();
					intent.putExtra("point", point);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

		// Puts the cursor after any prefilled name. For type 1 the field is hidden but this still
		// runs harmlessly on its text.
		String string = mTextName.getText().toString();
		mTextName.setSelection(string.length());
	}

	@Override
	protected void onDestroy() {
		// mDB is non-null only for type 3, so the null check covers every other dialog type.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true when no emap row has this exact name and false when at least one does; the
	 * cursor is closed before returning.
	 */
	private boolean volidateEMapName(String name) {
		boolean flag = true;
		String sql = "SELECT id FROM emap WHERE name = ?";
		Cursor cursor = mDB.rawQuery(sql, new String[] { name });
		if (cursor.getCount() > 0) {
			flag = false;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Runs its checks in order (empty, UIUtility.stringFilter, duplicate through GroupManager),
	 * and the first check that fails sets its error. The duplicate check is skipped when the name
	 * equals preName, so renaming to the same name passes; for type 5 preName is the prefilled
	 * text.
	 */
	private boolean validateGroupName(String preName, String groupName) {
		boolean flag = false;
		if (groupName == null || groupName.length() == 0) {
			mTextName.setError(getString(R.string.common_name_null));
		} else if(!UIUtility.stringFilter(groupName)){
			mTextName.setError(getString(R.string.common_name_invalid));
		} else if (!groupName.equals(preName)&& !GroupManager.instance().volidateGroupName(groupName)) {
			mTextName.setError(getString(R.string.common_name_exist));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Same order of checks as validateGroupName, with the third check delegated to
	 * AlarmChannelManager.nameExist for device did. None of the checks compares against a previous
	 * name.
	 */
	private boolean validateAlarmName(String input, int did, int num) {
		boolean flag = false;
		if (input == null || input.length() == 0) {
			mTextName.setError(getString(R.string.common_name_null));
		} else if(!UIUtility.stringFilter(input)){
			mTextName.setError(getString(R.string.common_name_invalid));
		} else if (!AlarmChannelManager.instance().nameExist(did, input)) {
			mTextName.setError(getString(R.string.common_name_exist));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Trims the field text, validates it, and only then writes it as the name of output num on
	 * device did through AlarmChannelManager.
	 */
	private boolean updateAlarmOut(int did, int num) {
		final String alarmOutName = mTextName.getText().toString().trim();
		if (!validateAlarmName(alarmOutName, did, num)) {
			return false;
		}
		AlarmChannelManager.instance().updateChannelName(alarmOutName, did, num);
		return true;
	}
	
	/**
	 * A channelId of -1 adds an empty group. Any other value creates the group with that single
	 * channel, using the "default" argument that GroupManager also receives in updataGroupName.
	 */
	private void addGroup(String groupName, int channelId){
		final Group group = new Group();
		group.setGroupName(groupName);
		if (channelId == -1) {
			GroupManager.instance().addGroup(group);
		} else {
			final List<Integer> channelIds = new ArrayList<Integer>();
			channelIds.add(channelId);
			GroupManager.instance().addGroupWithChannels(group, channelIds, this, "default");
		}
	}

	/**
	 * Deletes every character in the class, covering both ASCII and full-width punctuation, and
	 * keeps everything else; for example, "cam#1!" becomes "cam1". The text watchers compare the
	 * result with the original to detect a change.
	 */
	private static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
	
	/**
	 * Looks up the group by its old name; if none is found nothing is saved, although the confirm
	 * handler still returns RESULT_OK with the new name.
	 */
	private void updataGroupName(String oldName, String newName) {
		Group group = GroupManager.instance().getGroupByName(oldName, this, "default");
		if (group != null) {
			group.setGroupName(newName);
			GroupManager.instance().updateGroup(group);
		}
	}
}
