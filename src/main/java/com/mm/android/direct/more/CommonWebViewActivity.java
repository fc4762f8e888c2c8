/*
 * Shows a web page in a WebView, taking the address from the "URL" extra and the title from a
 * string resource id in "title_center", with fun_more as the fallback. Progress callbacks drive a
 * progress bar. Load errors are posted through mHandler, so the page is swapped for an error view
 * that shows the error's description. Back first walks the page history and finishes with
 * RESULT_OK only when no history is left.
 */
package com.mm.android.direct.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class CommonWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	
	private String			mURL;
	private String			mTitle;
	private WebView			mWebview;
	private ProgressBar		mProgressBar;

	private View			mErrorView;
	private TextView		mErrorTextView;

	private static final int	ERROR	= 101;

	/**
	 * Receives ERROR messages from MyWebViewClient and replaces the page with the error view;
	 * msg.obj carries the description text.
	 */
	private Handler			mHandler	= new Handler()
										{

											@Override
											public void handleMessage(
													Message msg) {
												switch (msg.what) {
												case ERROR:

													mWebview.setVisibility(View.GONE);
													mErrorView.setVisibility(View.VISIBLE);
													mErrorTextView.setText((String) msg.obj);

													break;

												default:
													break;
												}
											}

										};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mywebview);
		initData();
		getViewElement();
	}

	@Override
	protected void onDestroy() {

		mWebview.stopLoading();
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {

		// Each back press undoes one page of history, so a user who followed two links needs three
		// presses to leave.
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		}
		else {
			setResult(RESULT_OK, null);
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
	}

	private void initData() {
		mURL = getIntent().getStringExtra("URL");
		mTitle = getString(getIntent().getIntExtra("title_center", R.string.fun_more));
	}

	private void getViewElement() {
		initTitle();
		initWebView();
		initErrorView();

		// Loading starts only after all three init steps, since the client callbacks use
		// mProgressBar, mErrorView and mErrorTextView.
		mWebview.loadUrl(mURL);
	}


	private void initTitle() {
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_btn_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(mTitle);
	}

	private void initWebView() {

		mWebview = (WebView) findViewById(R.id.myWebView);
		WebSettings webSet = mWebview.getSettings();
		webSet.setBuiltInZoomControls(false); // 设置显示Zoom缩放控制
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		mWebview.setWebChromeClient(new MyWebChromeClient());
		mWebview.setWebViewClient(new MyWebViewClient());
		mProgressBar = (ProgressBar) findViewById(com.google.android.gms.R.id.progressBar);
	}

	private void initErrorView() {
		mErrorView = findViewById(R.id.error_view);
		mErrorTextView = (TextView) findViewById(R.id.error_text);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {

		case R.id.title_left_image:

			goBack();

			break;
		}

	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);

			// The bar is shown on every update and hidden once progress reaches 100, so 35 leaves
			// a visible bar and 100 leaves none.
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			}

			super.onProgressChanged(view, newProgress);
		}

	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Loading is stopped and the description handed to mHandler, which shows it in the
			// error view on the main thread.
			view.stopLoading();

			Message message = mHandler.obtainMessage(ERROR);
			message.obj = description;

			mHandler.sendMessage(message);
		}
	}
}
