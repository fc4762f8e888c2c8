/*
 * Shows the local photo grid inside a parent fragment and connects the shared photo-grid behaviour
 * to this screen's buttons. The "type" argument picks the storage subfolder. The select-all and
 * manage buttons are borrowed from the parent's title bar. Together with this fragment's own share
 * and delete menu, they all feed one click listener that calls the inherited actions. The
 * inherited code then calls the notify hooks back to update those buttons for edit mode,
 * select-all and selection state.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.utility.UIUtility;

public class GridPhotoFragment extends BaseImageFragment {
    private ImageView mShareBtn;
    private ImageView mDeleteBtn;
    
    private Button mSeleteBtn;
    private Button mEditBtn;
    
    private int mType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mType is assigned before super.onCreate runs, so any use of getFilePath during the
        // superclass's creation already sees the chosen type.
        if (getArguments() != null) {
            mType = getArguments().getInt("type", -1);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initTitle();
        return view;
    }

    private void initTitle() {
        // These buttons belong to the parent's layout, not this fragment's. The parent's view must
        // already exist, which holds because LocalFileFragment inflates its root before adding
        // this child.
        mSeleteBtn = (Button)getParentFragment().getView().findViewById(R.id.title_select);
        mSeleteBtn.setOnClickListener(onClickListener);
        
        mEditBtn = (Button)getParentFragment().getView().findViewById(R.id.manage);
        mEditBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected View initBottomView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        // The export entry is hidden for photos, so only share and delete stay in the bottom menu.
        view.findViewById(R.id.localfile_manage_export).setVisibility(View.GONE);
        mShareBtn = (ImageView) view.findViewById(R.id.localfile_manage_message);
        mDeleteBtn = (ImageView) view.findViewById(R.id.localfile_manage_delete);
        mShareBtn.setOnClickListener(onClickListener);
        mDeleteBtn.setOnClickListener(onClickListener);
        return view;
    }
    

    @Override
    protected void notifyEditMode(boolean isEdit) {
        // Entering edit mode shows select-all, turns the manage button into a cancel button and
        // hides the parent's back button. Leaving edit mode reverses all three.
        if (isEdit) {
            mSeleteBtn.setVisibility(View.VISIBLE);
            mEditBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
        } else {
            mSeleteBtn.setVisibility(View.GONE);
            mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void notifySeleteAll(boolean isSeleteAll) {
        mSeleteBtn.setSelected(isSeleteAll);
        
    }
    @Override
    protected void notifyBottomMenuEnable(boolean isEnable) {
        UIUtility.setEnabled(mShareBtn, isEnable);
        UIUtility.setEnabled(mDeleteBtn, isEnable);
    }
    
    @Override
    protected boolean getCloudDiskEnable() {
        return false;
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves both the title and bottom buttons, telling them apart by
            // comparing view references.
            if (mShareBtn == v) {
                shareImage();
            } else if (mDeleteBtn == v) {
                deleteFiles();
            } else if (mSeleteBtn == v) {
                selectAll();
            } else if (mEditBtn == v) {
                onEditClick();
            }
        }
    };
    
    @Override
    protected String getFilePath() {
        // Maps type to a subfolder: 2 gives "alarmbox/", 1 gives "door/", and -1 (no argument) or
        // any other value gives "".
        if (mType == 2) {
           return "alarmbox/";
        } else if (mType == 1) {
            return "door/";
        }
        return "";
    }
   
}
