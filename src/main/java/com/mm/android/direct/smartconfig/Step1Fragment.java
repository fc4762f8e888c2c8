/*
 * First wizard page: shows the SSID of the connected Wi-Fi network and takes its password, capped
 * at 64 UTF-8 bytes by an input filter. On each resume it reads the current SSID, clears the
 * password if the SSID differs from the one saved in the "dss_config" preferences, and then saves
 * the new SSID. The next button, only while Wi-Fi is connected, writes the SSID and password into
 * this fragment's arguments bundle and hands that same bundle to Step2Fragment, which replaces
 * this page on the back stack.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.logic.utility.NetWorkUtility;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Step1Fragment extends BaseFragment implements View.OnClickListener{
	private EditText mWIFIPsdEditText;
	private TextView mSSIDTextView, mNextBtn;
	private ImageView mDisplayPassword;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.smartconfig_step1, container, false);
		mSSIDTextView = (TextView) contentView.findViewById(R.id.ssid);
		mNextBtn = (TextView) contentView.findViewById(R.id.next);
		mNextBtn.setOnClickListener(this);
		mDisplayPassword = (ImageView) contentView.findViewById(R.id.display_password);
		mDisplayPassword.setOnClickListener(this);
		mWIFIPsdEditText = (EditText) contentView.findViewById(R.id.wifi_pwd);
		// Rejects an edit when the UTF-8 byte length of the text it would produce exceeds 64.
		// With 60 bytes present, inserting 5 ASCII chars gives 65, so it
		// is refused.
		final InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int destStart, int destEnd) {
				try {
				// Builds the text the edit would leave: the part of dest before the replaced
				// range, the new characters, then the part of dest after that range.
				String result = dest.subSequence(0, destStart).toString()
						+ source.subSequence(start, end)
						+ dest.subSequence(destEnd, dest.length());
				if(result.getBytes("utf-8").length > 64)
				{
						// Returning an empty string drops the whole insertion rather than
						// truncating it, while returning source accepts it unchanged.
						return "";
					}
				}catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return "";
				}
				return source;
			}
		};
		mWIFIPsdEditText.setFilters(new InputFilter[]{filter});
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getActivity();
		// Highlights step 1 in the host's indicator; nothing happens when the fragment sits in
		// another activity.
		if (activity != null && activity instanceof SmartConfigActivity) {
			((SmartConfigActivity) activity).setStep(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getWIFIInfo();
	}
	
	private void getWIFIInfo()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("dss_config", 0);
		// "WIFISSID" holds the SSID seen on the previous resume and decides whether the typed
		// password still belongs to the current network.
		final String last = settings.getString("WIFISSID", "");
		
		if (!NetWorkUtility.checkWIFI(getActivity()))
		{
			// With Wi-Fi off, only the SSID view is emptied; the stored SSID and the password
			// field are left as they are.
			mSSIDTextView.setText("");
			return;
		}else
		{
		WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = mWifiManager.getConnectionInfo();
		String now = "";
		if (info != null) {
			// getSSID reports the name wrapped in double quotes when it decodes as UTF-8, so all
			// quotes are stripped to get the plain name that is shown and stored.
			now = info.getSSID().replaceAll("\"", "");
		}
		mSSIDTextView.setText(now);
		// E.g. last "HomeNet" and now "Office" clears the password, while the same name on both
		// keeps whatever was typed.
		if(!last.equals(now))
		{
			mWIFIPsdEditText.setText("");
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("WIFISSID", now);
		editor.commit();

		ScanResult mScanResult = null;
		if (info != null) {
			List<ScanResult> mList = mWifiManager.getScanResults();
			if (mList != null) {
				for (ScanResult s : mList) {
					if (s.SSID.replaceAll("\"", "").equals(
							info.getSSID().replaceAll("\"", ""))) {
						mScanResult = s;
						break;
					}
				}
			}
		}
		}
	}
	
	/**
	 * The back stack entry lets the back key return to this page, and commitAllowingStateLoss lets
	 * the commit go through even after the activity's state has been saved.
	 */
	private void switchContent(Fragment fragment){
    	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    	fragmentTransaction.replace(R.id.fragment_comment, fragment);  
    	fragmentTransaction.addToBackStack(null);
    	fragmentTransaction.commitAllowingStateLoss();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.next:
			if(checkWIFI())
			{
				Step2Fragment nextFrag = new Step2Fragment();
				// The arguments bundle is changed in place and passed on, so Step2Fragment gets
				// the activity's intent extras plus "ssid" (trimmed) and "ssidPassword" (not
				// trimmed).
				Bundle b = getArguments();
				b.putString("ssid", mSSIDTextView.getText().toString().trim());
				b.putString("ssidPassword", mWIFIPsdEditText.getText().toString());
				nextFrag.setArguments(b);
				switchContent(nextFrag);
			}
			break;
		case R.id.display_password:
			// The cursor position is saved here and restored after the transformation method
			// changes, so toggling visibility keeps the cursor where it was.
			int pos = mWIFIPsdEditText.getSelectionStart();
			// The icon's selected state tracks whether the password is currently shown in clear
			// text.
			if(mDisplayPassword.isSelected())
			{
				mDisplayPassword.setSelected(false);
				mWIFIPsdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else
			{
				mDisplayPassword.setSelected(true);
				mWIFIPsdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			Selection.setSelection(mWIFIPsdEditText.getText(), pos);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {

	}
	
	/**
	 * Shows a toast and returns false when Wi-Fi is not connected, which keeps the next page from
	 * opening.
	 */
	private boolean checkWIFI()
	{
		boolean bWIFI = true;
		if (!NetWorkUtility.checkWIFI(getActivity()))
		{
			showToast(R.string.smartconfig_msg_no_wifi);
			bWIFI = false;
		}
		return bWIFI;
	}

}
