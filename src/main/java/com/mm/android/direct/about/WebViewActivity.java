/*
 * Displays one page in a WebView using the "URL" and "title_center" extras set by its caller, such
 * as HelpListActivity's startActivity. Links followed in the page load in the same WebView,
 * JavaScript and file access are enabled, and both the title arrow and the back key finish with
 * RESULT_OK and the reverse slide animation.
 */
package com.mm.android.direct.about;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.Configure;

public class WebViewActivity extends BaseActivity
{
    private WebView mWebview = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.mywebview);
        
    	// Called before Configure.screenDensity is used for the initial scale below.
    	Configure.init(this);
	   
        ImageView mLeftImageView = (ImageView) findViewById(R.id.title_left_image);
        mLeftImageView.setBackgroundResource(R.drawable.title_btn_back);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		WebViewActivity.this.setResult(RESULT_OK,null); 
				WebViewActivity.this.finish();
				WebViewActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
        
		// The title extra is a string resource id; 0 is the fallback when the extra is absent.
		int title = getIntent().getIntExtra("title_center", 0);
		TextView mTitle = (TextView) findViewById(R.id.title_center);
		mTitle.setText(title);

		mWebview = (WebView) findViewById(R.id.myWebView);
		mWebview.setWebViewClient(new WebViewClient() 
		{
			// Returning true after loadUrl keeps every followed link inside this WebView instead
			// of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				view.loadUrl(url);
				return true;
			}
			
		});
		// Initial scale is a percentage: 95 times the density, so a density of 2.0 gives 190.
		mWebview.setInitialScale((int)(95*Configure.screenDensity));
		WebSettings webSet = mWebview.getSettings(); 
		webSet.setBuiltInZoomControls(false); 
		webSet.setJavaScriptEnabled(true);
		webSet.setAllowFileAccess(true);
        
        String mURL = getIntent().getStringExtra("URL");
        Log.i("web", mURL);
		mWebview.loadUrl(mURL);
    }

    
    /**
     * The WebView is hidden and destroyed before super.onDestroy runs.
     */
    protected void onDestroy() {
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}
    
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	boolean bEscKey = false;
    	if((keyCode == KeyEvent.KEYCODE_BACK)){
    		// Reports RESULT_OK with no data, the same result the title arrow sets.
    		setResult(RESULT_OK,null);
    		finish();
    		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    		bEscKey = true;
    	} else {
    		bEscKey = super.onKeyDown(keyCode, event);
    	}
		return bEscKey;
    }
}
