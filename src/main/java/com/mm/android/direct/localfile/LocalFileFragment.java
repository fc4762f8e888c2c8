/*
 * Hosts the local-files screen. It provides the title bar and tabs, and swaps a video or photo
 * grid into fragment_content as a child fragment. The "type" argument decides which main menu the
 * back button opens and is passed down to each child. The children reach back into this fragment's
 * title_select and manage views to reflect edit mode, so each tab switch first resets those views
 * to the non-edit state.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class LocalFileFragment extends BaseFragment{

    private Button back;
    
    private Button videoTag;
    private Button photoTag;
    private View rootView;
    private TextView title_text;
    
    private boolean mIsVideo = true;
    
    private int mType = -1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setRequestedOrientation(false);
        rootView = inflater.inflate(R.layout.localfile_grid, container, false);
        
        back = (Button) rootView.findViewById(R.id.title_back);
        videoTag = (Button) rootView.findViewById(R.id.tag_video);
        photoTag = (Button) rootView.findViewById(R.id.tag_photo);
        title_text = (TextView) rootView.findViewById(R.id.title_text);
        title_text.setText(getResources().getString(R.string.fun_local_files));

        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        
        // The type must be read before showVideoFragment, because setType copies it into the
        // child's arguments.
        if (getArguments() != null) {
            mType = getArguments().getInt("type", -1);
        }
        
        // The video tab is always the initial tab.
        showVideoFragment();
        
        super.setRequestedOrientation(false);
        return rootView;
    }

    

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back opens a different main menu depending on type: 2 for alarm box, 1 for door,
            // anything else the default.
            if (back == v) {
                if(mType == 2) {
                    UIUtility.showAlarmBoxLeftMainMenu(LocalFileFragment.this);
                }else if (mType == 1) {
                    UIUtility.showDoorLeftMainMenu(LocalFileFragment.this);
                }else {
                    UIUtility.showLeftMainMenu(LocalFileFragment.this);
                }
            }else if(videoTag == v){
                // Tapping the tab that is already active does nothing, so the current grid and its
                // selection are not rebuilt.
                if(!mIsVideo){
                    showVideoFragment();
                }
            }else if(photoTag == v){
                if(mIsVideo){
                    showPhotoFragment();
                }
            }
            
        }
    };


    private void showVideoFragment() {
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        // The title bar is reset to non-edit state here, because the previous child may have left
        // edit mode on and the new grid starts outside it.
        rootView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_select).setVisibility(View.GONE);
        rootView.findViewById(R.id.manage).setBackgroundResource(R.drawable.localfile_manage_btn);
        Fragment fragment = new GridVideoFragment();
        setType(fragment);
        // replace discards the previous grid, so switching tabs drops its edit mode and selection.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
        mIsVideo = true;
    }
    
    private void showPhotoFragment() {
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        rootView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_select).setVisibility(View.GONE);
        rootView.findViewById(R.id.manage).setBackgroundResource(R.drawable.localfile_manage_btn);
        Fragment fragment = new GridPhotoFragment();
        setType(fragment);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
        mIsVideo = false;
    }
    
    
    
    /**
     * Arguments are attached only when a type was given. Without them the children keep -1, which
     * means an empty subfolder and the "cctv" mode.
     */
    private void setType(Fragment fragment) {
        if(mType != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", mType);
            fragment.setArguments(bundle);
        }
        
    }
    
    
    @Override
    public void handleMessage(Message msg) {

    }
}
