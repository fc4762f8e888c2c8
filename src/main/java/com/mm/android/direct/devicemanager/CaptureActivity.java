/*
 * Scans a code with a ZxingView and returns the decoded text to the caller, in a way that depends
 * on the "type" extra. With "deviceScan" the text is parsed into device IDs by DeviceModule. With
 * "resetPwd" scanning waits until a hint dialog is confirmed, and only text starting with "PRST"
 * is accepted. Any other type accepts any nonempty text. mBeginSacn gates handleDecode. After a
 * rejected scan, a delayed message 101 on mHandler restarts preview and decoding, and onPause
 * drops pending restarts. An accepted scan sets RESULT_OK with "result", "bitmap" and "deviceIds"
 * and finishes.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.device.DeviceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaptureActivity extends BaseActivity implements IHandleDecodeListener {
    private ZxingView zxingView;
    private ImageView cancelScanButton;
    /**
     * Starts false only in resetPwd mode and turns true when the dialog's OK is tapped.
     * handleDecode drops results while it is false.
     */
    private boolean mBeginSacn = false;
    private String scanType;
    private int scanModuleType;
    // Message 101 restarts preview and decoding
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    CaptureActivityHandler resetHandler = zxingView.getCaptureHandler();
                    if (resetHandler != null) {
                        resetHandler.restartPreviewAndDecode();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        
        zxingView = (ZxingView)findViewById(R.id.zxing_view);
        zxingView.init(this, this);
    
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        TextView scanTips = (TextView) findViewById(R.id.dev_qrcode_tips);
        
        // Defaults to -1 when the extra is absent. It is used only as the module argument to
        // parseQRResultWithExists.
        scanModuleType = getIntent().getIntExtra("scanModuleType", -1);
        scanType = getIntent().getStringExtra("type");
        
        // contains is used, not equals. deviceScan is tested first, so a type holding both words
        // behaves as deviceScan.
        if(null != scanType && scanType.contains("deviceScan")){
            titleCenter.setText(R.string.dev_import_device_list);
            scanTips.setVisibility(View.VISIBLE);
            mBeginSacn = true;
        }else if(null != scanType && scanType.contains("resetPwd")){
            titleCenter.setText(R.string.more_reset_pwd);
            scanTips.setText(R.string.more_reset_pwd_tips1);
            scanTips.setVisibility(View.VISIBLE);
            showAlertDialog();
            mBeginSacn = false;
        }else {
            titleCenter.setText(R.string.dev_scan);
            scanTips.setVisibility(View.GONE);
            mBeginSacn = true;
        }
        cancelScanButton = (ImageView) this.findViewById(R.id.title_left_image);
        cancelScanButton.setBackgroundResource(R.drawable.title_btn_back);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        zxingView.onResume();
        
        // The back button finishes without setResult, so the caller receives the activity's
        // default canceled result.
        cancelScanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CaptureActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Dropping queued restarts keeps a delayed 101 from restarting decoding while the view is
        // paused.
        mHandler.removeMessages(101);
        zxingView.onPause();
    }
    
    @Override
    protected void onDestroy(){
        zxingView.onDestroy();
        super.onDestroy();
    }
    
    private void showAlertDialog(){
        CmobDialog hintDialog = new CmobDialog(this, new CmobDialog.OnOkClickListener() {
            @Override
            public void OnOkClicked() {
                // After OK, decoding restarts 100 ms later and results start to count. The dialog
                // shows only an OK button, and cancel does nothing.
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessageDelayed(msg, 100);
                mBeginSacn = true;
            }
            @Override
            public void OnCancelClicked() {}
        });
        hintDialog.show();
        hintDialog.setContent(R.string.more_reset_pwd_tips2);
        hintDialog.setTitleVisiable(false);
        hintDialog.setDialogWithOnlyOkBtn();
        hintDialog.setTitleIconVisible(false);
    }
    
    @Override
    public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode, float scaleFactor) {
        String resultString = rawResult.getText();
        // Empty text shows a toast and then reaches the finish call at the end without setResult,
        // so the caller gets a canceled result.
        if (resultString.equals("")){
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        }
        else {
            // Scans made before the reset dialog is confirmed return without finishing or
            // scheduling a restart.
            if (!mBeginSacn) {
                return;
            }
            
            // Keep only the alphanumeric serial number that follows "SN:"
            if (resultString.indexOf("SN:") != -1) {
                int index = resultString.length();
                for (int i = resultString.indexOf("SN:") + 3; i < resultString.length(); i++) {
                    if (Character.isDigit(resultString.charAt(i)) || Character.isLetter(resultString.charAt(i))) {
                        continue;
                    } else {
                        index = i;
                        break;
                    }
                }
                resultString = resultString.substring(resultString.indexOf("SN:") + 3, index);
            }
            
            ArrayList<Integer> importedIds = new ArrayList<Integer>();
            if(null != scanType && scanType.contains("deviceScan")){
                // The map is keyed by status: key -11 leads to the module error toast, key 0 holds
                // the IDs to import, and key -1 only takes part in the empty check below.
                HashMap<Integer,List<Integer>> parseQRResultWithExists = DeviceModule.instance().parseQRResultWithExists(resultString, scanModuleType);
                if(parseQRResultWithExists.containsKey(-11)){
                    showToast(R.string.capture_module_error);
                    Message msg = new Message();
                    msg.what = 101;
                    mHandler.sendMessageDelayed(msg, 2000);
                    return;
                }
                List<Integer> arrayList = parseQRResultWithExists.get(0);
                List<Integer> reList = parseQRResultWithExists.get(-1);
                // With both lists empty, a wrong-list toast shows and decoding restarts after 2000
                // ms instead of finishing.
                if(arrayList.isEmpty() && reList.isEmpty()){
                    Log.i("info", "empty");
                    showToast(R.string.dev_qrcode_wrong_list);
                    Message msg = new Message();
                    msg.what = 101;
                    mHandler.sendMessageDelayed(msg, 2000);
                    return;
                }
                // Clearing the capture handler makes any later 101 message find no handler, so no
                // restart happens once a device list has been accepted.
                if(zxingView.getCaptureHandler() != null){
                    zxingView.setCaptureHandler(null);
                }
                // Only the key 0 IDs are returned. In other modes "deviceIds" stays an empty list.
                importedIds.addAll(arrayList);
            }
            
            // In resetPwd mode only text starting with "PRST" is accepted. Otherwise a toast shows
            // and decoding restarts after 2000 ms. Other modes always return RESULT_OK with
            // "result" and "bitmap".
            if (null != scanType && scanType.contains("resetPwd") && !resultString.startsWith("PRST")) {
                Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(101, 2000);
                return;
            } else {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", resultString);
                bundle.putParcelable("bitmap", barcode);
                bundle.putIntegerArrayList("deviceIds", importedIds);
                resultIntent.putExtras(bundle);
                this.setResult(RESULT_OK, resultIntent);
            }
        
        }
        // Reached after an accepted scan or empty text. Every rejection path above returns early
        // and keeps the scanner open.
        CaptureActivity.this.finish();
    }
}
