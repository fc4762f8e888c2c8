/*
 * Full-screen, swipeable viewer for a list of image paths. It opens at a given index and has a
 * back-only title bar. initDate reads "index" and "paths" from the launching intent before
 * initViewElement builds the pager, because the adapter and the starting page both depend on them.
 * The hardware back key and the title back button both leave through goBack, so the exit animation
 * is the same either way.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private JazzyViewPager mViewpager;
    private PhotoViewPagerAdapter mAdapter;
    private int mTempPosition;
    private ArrayList<String> mFilePaths = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loaclfile_image_layout);
        initDate();
        initViewElement();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = false;
        // The back key is consumed here so that goBack's custom exit animation replaces the
        // default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            isSuccess = true;
        }else{
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }

    private void initDate() {
		// The index defaults to 0 and is clamped to the last path. For example, with 3 paths and
		// index 5 the viewer opens on item 2.
		mTempPosition = getIntent().getIntExtra("index", 0);
		mFilePaths = getIntent().getStringArrayListExtra("paths");
		// A missing "paths" extra becomes an empty list, so the adapter reports zero pages instead
		// of reading from null.
		if(mFilePaths == null){
		    mFilePaths = new ArrayList<String>();
		}
		if(mTempPosition >= mFilePaths.size()){
			mTempPosition = mFilePaths.size() - 1;
		}
	}
	private void initViewElement() {
		// 初始化标题
		initTitle();
		// 初始化数据展示VIEW
		mViewpager = (JazzyViewPager) findViewById(R.id.viewpager);
        mViewpager.setFadeEnabled(true);
        mViewpager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		// The adapter receives the pager itself so that it can register and look up page views by
		// position.
		mAdapter = new PhotoViewPagerAdapter(this, mFilePaths, mViewpager);
		mViewpager.setAdapter(mAdapter);
		mViewpager.setOnPageChangeListener(this);
		// The starting page is set only after the adapter is attached, because the pager needs its
		// item count first.
		mViewpager.setCurrentItem(mTempPosition);
	}
	
	private void initTitle() {
		View titleView = findViewById(R.id.title_layout);
		
        ImageView titleLeft = (ImageView) titleView.findViewById(R.id.title_left_image);
        titleLeft.setBackgroundResource(R.drawable.title_btn_back);
        titleLeft.setOnClickListener(this);
        // The title text is the second entry of the push_display_type string array.
        String[] strings = getResources().getStringArray(R.array.push_display_type);
        TextView titleCenter = (TextView) titleView.findViewById(R.id.title_center);
        titleCenter.setText(strings[1]);
    }
    
	private void goBack() {
		finish();
		// The transition is overridden right after finish so that the closing screen uses the
		// right/left back animations.
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mTempPosition = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			goBack();
			break;
		default:
			break;
		}
		
	}


}
