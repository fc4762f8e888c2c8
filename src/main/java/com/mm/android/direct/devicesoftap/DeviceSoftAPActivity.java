/*
 * Runs a multi-step device setup wizard in which every step fragment is swapped into the single
 * device_soft_ap_content container. Each step calls onSetCurrentFragment while it is being
 * created, and the activity uses that reference to decide what the Back key does and what the exit
 * dialog's confirm button does. Back usually rebuilds the previous step. For steps 4 to 6, the new
 * fragment gets the current fragment's arguments Bundle, so the values gathered so far travel back
 * with it. The launching Intent's "module" extra is kept in a DeviceSoftAPManager and read back
 * through getCurrentModule.
 */
package com.mm.android.direct.devicesoftap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;

public class DeviceSoftAPActivity extends BaseFragmentActivity {

	/**
	 * Created in initData before any fragment is shown, so getCurrentModule can be called from any
	 * step.
	 */
	private DeviceSoftAPManager mDeviceSoftAPManager;
	/**
	 * Set by each step fragment from its onCreate; null until the first step registers, and it
	 * always points to the most recently created step.
	 */
	private BaseFragment mCurrentFragment;

	private boolean mStep4SpecialIsChangePwd = false;

	private AlertDialog.Builder mAlertDialog;

	/**
	 * Login handle for the Wi-Fi list step, where -1 means nothing is logged in; fragments set it
	 * through setGetWifiListHandle and the exit dialog logs it out.
	 */
	private long mGetWifiListHandle = -1;

	/**
	 * initData must run before onGoStep1Fragment so the manager exists before any step can query
	 * the module.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_soft_ap);

		initData();
		initUI();
		onGoStep1Fragment();// init the default fragment
	}

	/**
	 * Steps 1 to 3 rebuild a fresh predecessor; steps 4 to 6 also reuse the current arguments
	 * Bundle so entered data such as deviceIP and deviceSN survives going back.
	 */
	public void onBackPressed() {

		if (mCurrentFragment instanceof DeviceSoftAPStep1GuideFragment) {
			finish();
		} else if (mCurrentFragment instanceof DeviceSoftAPStep2SetWifiFragment) {
			onGoStep1Fragment();
		} else if (mCurrentFragment instanceof DeviceSoftAPStep3EditInfoFragment) {
			onGoStep2Fragment();
		} else if (mCurrentFragment instanceof DeviceSoftAPStep4WifiConfigFragment) {
			Bundle bundle = mCurrentFragment.getArguments();
			DeviceSoftAPStep3EditInfoFragment step3 = new DeviceSoftAPStep3EditInfoFragment();
			step3.setArguments(bundle);
			onReplaceFragment(step3);
		} else if (mCurrentFragment instanceof DeviceSoftAPStep5ShowWifiListFragment) {
			Bundle bundle = mCurrentFragment.getArguments();
			DeviceSoftAPStep3EditInfoFragment step3 = new DeviceSoftAPStep3EditInfoFragment();
			step3.setArguments(bundle);
			onReplaceFragment(step3);
		} else if (mCurrentFragment instanceof DeviceSoftAPStep6EditSSIDFragment) {
			Bundle bundle = mCurrentFragment.getArguments();
			DeviceSoftAPStep5ShowWifiListFragment step5 = new DeviceSoftAPStep5ShowWifiListFragment();
			step5.setArguments(bundle);
			onReplaceFragment(step5);
		} else if (mCurrentFragment instanceof DeviceSoftAPStep7ConfirmNetFragment) {
			// On step 7 Back does not navigate; it asks through the exit dialog.
			onShowExitDialog();
		} else if (mCurrentFragment instanceof DeviceSoftAPStep8EditDeviceFragment) {
			// back is ignored on the last step
		} else if (mCurrentFragment instanceof DeviceSoftAPStep8EditDeviceDoorFragment) {
		} else {
			// Reached when no step has registered yet, because instanceof on a null
			// mCurrentFragment is false.
			super.onBackPressed();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// The value is stored as is, so a missing extra makes getCurrentModule return null.
		String module = intent.getStringExtra("module");
		mDeviceSoftAPManager = new DeviceSoftAPManager(module);
	}

	private void initUI() {

		// Built once and reused by every onShowExitDialog call; being non-cancelable, it closes
		// only through its two buttons.
		mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setMessage(R.string.device_soft_ap_exit_tips);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Step 8 variants handle exit through their own onClose; step 5 logs out its
				// handle first; every other step just finishes the activity.
				if (mCurrentFragment instanceof DeviceSoftAPStep8EditDeviceFragment) {
					((DeviceSoftAPStep8EditDeviceFragment) mCurrentFragment).onClose();
				} else if (mCurrentFragment instanceof DeviceSoftAPStep8EditDeviceDoorFragment) {
					((DeviceSoftAPStep8EditDeviceDoorFragment) mCurrentFragment).onClose();
				} else if (mCurrentFragment instanceof DeviceSoftAPStep5ShowWifiListFragment) {
					// Resetting to -1 after Logout keeps a later confirm from logging out the same
					// handle twice.
					if (mGetWifiListHandle != -1) {
						INetSDK.Logout(mGetWifiListHandle);
						mGetWifiListHandle = -1;
					}
					finish();
				} else {
					finish();
				}
				arg0.dismiss();
			}
		});
		mAlertDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
	}

	private void onGoStep1Fragment() {
		DeviceSoftAPStep1GuideFragment step1 = new DeviceSoftAPStep1GuideFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, step1);
		// commitAllowingStateLoss lets the switch happen even after the activity state was saved,
		// at the cost of losing it on restore.
		ft.commitAllowingStateLoss();
	}

	private void onGoStep2Fragment() {
		DeviceSoftAPStep2SetWifiFragment step2 = new DeviceSoftAPStep2SetWifiFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, step2);
		ft.commitAllowingStateLoss();
	}

	private void onReplaceFragment(BaseFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Called by each step fragment so Back handling and the exit dialog know which step is on
	 * screen.
	 */
	public void onSetCurrentFragment(BaseFragment fragment) {
		this.mCurrentFragment = fragment;
	}

	public void onSetStep4SpecialState(boolean isChangePwd) {
		mStep4SpecialIsChangePwd = isChangePwd;
	}

	public void onShowExitDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.show();
		}
	}

	public String getCurrentModule() {
		return mDeviceSoftAPManager.getCurrentModule();
	}

	/**
	 * Stores the handle that the exit dialog's step-5 branch later passes to INetSDK.Logout.
	 */
	public void setGetWifiListHandle(long ler) {
		mGetWifiListHandle = ler;
	}

	public long getGetWifiListHandle() {
		return mGetWifiListHandle;
	}

}
