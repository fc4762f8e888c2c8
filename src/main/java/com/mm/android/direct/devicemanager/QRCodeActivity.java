/*
 * Shows a QR code for the text passed in the "encodeResult" extra. onCreate reads the extra, binds
 * the title bar and image view, and then encodes the text with a size argument of 400. The
 * progress dialog is shown before the encode and hidden afterwards, whether or not encoding
 * succeeds.
 */
package com.mm.android.direct.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class QRCodeActivity extends BaseActivity {
    private ImageView mTitleLeft;
    private TextView mTitleCenter;
    private ImageView mQRImageView;
    private String mEncodeResult;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_qrcode_layout);
        initDate();
        initViewElement();
        creatQRImage();
    }
    private void creatQRImage() {
        showProgressDialog(getString(R.string.common_msg_wait),false);
        // onCreate already runs on the UI thread, so runOnUiThread runs this body at once, before
        // onCreate returns.
        runOnUiThread(new Runnable (){

            @Override
            public void run() {
                // encode the text into a QR bitmap
                try {
                    Bitmap qrCodeBitmap = EncoderManager.encodeToQR(mEncodeResult, 400);
                    mQRImageView.setVisibility(View.VISIBLE);
                    mQRImageView.setImageBitmap(qrCodeBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                    
                }
                hindProgressDialog();
                
            }
            
        });
        
    }
    private void initViewElement() {
       mTitleCenter = (TextView)findViewById(R.id.title_center);
       mTitleCenter.setText(R.string.dev_qrcode_title);
       mTitleLeft = (ImageView)findViewById(R.id.title_left_image);
       mTitleLeft.setBackgroundResource(R.drawable.title_back_btn_s);
       mTitleLeft.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
             finish();
            
        }
    });
       mQRImageView = (ImageView)findViewById(R.id.qrcode_image);
       
    }
    /**
     * The extra is null when the caller did not supply it. setFinishOnTouchOutside(false) stops a
     * touch outside the window from closing the screen.
     */
    private void initDate() {
        mEncodeResult = getIntent().getStringExtra("encodeResult");
        setFinishOnTouchOutside(false); 
    }
}
