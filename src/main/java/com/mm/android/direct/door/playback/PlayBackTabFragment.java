/*
 * Hosts the playback screen, switching a child fragment between video playback and picture
 * playback from two title tags. onCreate sets bFirst and onCreateView inflates the layout and
 * wires the title buttons. The first onResume then loads the video fragment, so the child is
 * created once the fragment is resumed rather than in onCreateView. currentFragment tracks the
 * active child so onActivityResult can forward results to it. The title bar is hidden in
 * landscape, checked both at view creation and on configuration changes.
 */
package com.mm.android.direct.door.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.direct.door.playback.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.door.playback.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

public class PlayBackTabFragment extends BaseFragment
{
    private Button videoTag;
    private Button photoTag;
    private Button back;
    private Button manage;
    private View rootView;
    Fragment currentFragment;
    private RelativeLayout titleLayout;
    /**
     * Set in onCreate and cleared by the first onResume, so the video child is added once per
     * creation and later resumes keep the child already shown.
     */
    private boolean bFirst = false;
    /**
     * Static, so the listener is shared by all instances and outlives any one of them; the manage
     * button calls it only when one has been set.
     */
    private static PlaybackOpenDevicesList mListener;
    private Button mLeftEx;
    
    /**
     * Tag clicks act only when that tag is not already selected, so tapping the active tag does
     * not rebuild its fragment; the photo branch also hides mLeftEx and shows back before
     * switching.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if(back == v)
            {
                UIUtility.showLeftMainMenu(PlayBackTabFragment.this);
            }
            else if(manage == v)
            {
                if(mListener!=null)
                {
                    mListener.openDevicesList();
                }
            }
            else if(videoTag == v)
            {
                if(!videoTag.isSelected())
                {
                    showVideoFragment();
                }
            }
            else if (photoTag == v)
            {
                if (!photoTag.isSelected())
                {
                    mLeftEx.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    showPhotoFragment();
                }
            }
        }
    };
    
    public static void setOpenDeviceListListener(PlaybackOpenDevicesList listener)
    {
        mListener = listener;
    }

    
    @Override
    public void handleMessage(Message msg)
    {
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bFirst = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.localfile_grid,container, false);
        initTitle();
        return rootView;
    }
    
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if(bFirst)
        {
            showVideoFragment();
            bFirst = false;
        }
    }

    
    private void initTitle()
    {       
    	titleLayout = (RelativeLayout) rootView.findViewById(R.id.localfile_top); 
    	back = (Button) rootView.findViewById(R.id.title_back);
    	mLeftEx = (Button) rootView.findViewById(R.id.title_select);
        
        videoTag = (Button) rootView.findViewById(R.id.tag_video);
        photoTag = (Button) rootView.findViewById(R.id.tag_photo);
        manage = (Button) rootView.findViewById(R.id.manage);
        manage.setBackgroundResource(R.drawable.title_dev_list_btn);
        
        manage.setOnClickListener(onClickListener);
        manage.setVisibility(View.GONE);
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Stores the density in a static field of Configure, a side effect seen by any code that
        // reads it.
        Configure.screenDensity = dm.density;
        // Orientation is judged by comparing pixel sizes: a 1920 by 1080 display counts as
        // landscape and hides the title, while equal width and height keep it visible.
        if(screenWidth>screenHeight)
        {
            titleLayout.setVisibility(View.GONE);
        }
        else
        {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void showVideoFragment()
    {
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        // Each switch builds a new child and keeps a reference in currentFragment for
        // onActivityResult.
        currentFragment = new PlaybackFragment();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }
    
    private void showPhotoFragment()
    {
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        currentFragment = new PlaybackPictureFragment();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }
    
    /**
     * Results are forwarded by hand to the active child; if no child has been created yet,
     * currentFragment is null and neither instanceof check passes, so nothing is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(currentFragment instanceof PlaybackFragment)
        {
            PlaybackFragment playbackFragment = (PlaybackFragment)currentFragment;
            playbackFragment.onActivityResult(requestCode, resultCode, data);
        }
        else if(currentFragment instanceof PlaybackPictureFragment)
            {
                PlaybackPictureFragment playbackPictureFragment = (PlaybackPictureFragment)currentFragment;
                playbackPictureFragment.onActivityResult(requestCode, resultCode, data);
            }
    }
    
    @Override
    public void onDestroy()
    {
        System.out.println("xzh...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
        super.onDestroy();
    }
    
    /**
     * Applies the same title rule as initTitle, but from the orientation flag instead of pixel
     * sizes, so the title follows rotations while the view exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {            
            titleLayout.setVisibility(View.GONE);
        }
        else
        {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }


}
