/*
 * Supplies one zoomable PhotoView page per image path to a JazzyViewPager. Each page loads its
 * image asynchronously and gets a double-tap handler. instantiateItem registers each page with the
 * pager by position. destroyItem uses that registration to find and remove the page, so the two
 * methods depend on the pager's position map staying in step.
 */
package com.mm.android.direct.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.direct.widget.photoview.PhotoView;
import com.mm.android.direct.widget.photoview.PhotoViewAttacher;
import com.mm.android.direct.widget.photoview.TwoTipDoubleTapListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {
    
	Context mContext;
	
	ArrayList<String> mPaths;
	
	JazzyViewPager mViewPager;
	
	DisplayImageOptions mResetOptions;
	
	public PhotoViewPagerAdapter(Context context, ArrayList<String> paths, JazzyViewPager viewpager){
		mContext = context;
		mPaths = paths;
		mViewPager = viewpager;
		// RGB_565 uses less memory per pixel than ARGB_8888. resetViewBeforeLoading clears the
		// previous image when a view is reused.
		mResetOptions = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading()
        .build();
	}
	
	 @Override
     public int getCount() {
         return mPaths == null ? 0 : mPaths.size();
     }

     @Override
     public boolean isViewFromObject(View view, Object obj) {
         // JazzyViewPager may wrap a page in an OutlineContainer, so the real page is that
         // container's first child.
         if (view instanceof OutlineContainer) {// the page may be wrapped in an OutlineContainer
             return ((OutlineContainer) view).getChildAt(0) == obj;
         } else
             return view == obj;
     }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = (PhotoView) LayoutInflater.from(mContext).inflate(R.layout.localfile_ui_photoview, container, false);
		BaseImageLoader.display(photoView, mPaths.get(position), mResetOptions);
		container.addView(photoView);
        // Double-tap is routed to TwoTipDoubleTapListener through the view's PhotoViewAttacher.
        photoView.setOnDoubleTapListener(new TwoTipDoubleTapListener((PhotoViewAttacher) photoView.getIPhotoViewImplementation()));
		// The pager must know which view holds which position, both for its transition effects and
		// for destroyItem's lookup.
		mViewPager.setObjectForPosition(photoView, position);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // The view is found through the pager's position map rather than the object argument. The
	    // map entry is then cleared so the position can be registered again.
	    View view = mViewPager.findViewFromObject(position);
		if(view != null){
		    container.removeView(view);
		    mViewPager.setObjectForPosition(null, position);
		    System.gc();
		}

	}

}
