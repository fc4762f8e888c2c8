/*
 * Shows the local video grid inside a parent fragment, following the same pattern as the photo
 * grid. The "type" argument selects both the storage subfolder and a mode string. The parent's
 * select-all and manage title buttons, plus this fragment's share, export and delete menu, all
 * feed one click listener that calls inherited actions. The inherited code calls the notify hooks
 * back to refresh those buttons.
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

public class GridVideoFragment extends BaseVideoFragment {
    private ImageView shareImgView;
    private ImageView exportImgView;
    private ImageView delImgView;
    
    private Button selectImgView;
    private Button editImgView;
    
    private int mType = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        selectImgView = (Button)getParentFragment().getView().findViewById(R.id.title_select);
        selectImgView.setOnClickListener(onClickListener);
        
        editImgView = (Button)getParentFragment().getView().findViewById(R.id.manage);
        editImgView.setOnClickListener(onClickListener);
    }

    @Override
    protected View initBottomView() {
        // The menu is inflated with no parent and returned, so the caller decides where it is
        // attached.
        View view = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
        shareImgView = (ImageView) view.findViewById(R.id.localfile_manage_message);
        exportImgView = (ImageView) view.findViewById(R.id.localfile_manage_export);
        delImgView = (ImageView) view.findViewById(R.id.localfile_manage_delete);
        shareImgView.setOnClickListener(onClickListener);
        exportImgView.setOnClickListener(onClickListener);
        delImgView.setOnClickListener(onClickListener);
        // Export stays visible only when the app version string equals "plus". In every other case
        // it is hidden, but it is still wired to the listener.
        if (!UIUtility.getVersion(getActivity().getApplicationContext()).equals("plus")) {
            exportImgView.setVisibility(View.GONE);
        }
        
        return view;
    }

   

    @Override
    protected void notifyEditMode(boolean isEdit) {
        if (isEdit) {
            selectImgView.setVisibility(View.VISIBLE);
            editImgView.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
        } else {
            selectImgView.setVisibility(View.GONE);
            editImgView.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void notifySeleteAll(boolean isSeleteAll) {
        selectImgView.setSelected(isSeleteAll);
        
    }

    @Override
    protected void notifyBottomMenuEnable(boolean isEnable) {
        UIUtility.setEnabled(shareImgView, isEnable);
        // The export button is enabled or disabled along with the others even while hidden, so all
        // three stay consistent if it is shown.
        UIUtility.setEnabled(exportImgView, isEnable);
        UIUtility.setEnabled(delImgView, isEnable);
    }
    
    @Override
    protected boolean getCloudDiskEnable() {
        return false;
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener handles title and bottom buttons alike, matching the clicked view by
            // reference.
            if (shareImgView == v) {
                shareSelectedFiles();
            } else if (exportImgView == v) {
                exportDavToMp4();
            } else if (delImgView == v) {
                deleteSelectedFiles();
            } else if (selectImgView == v) {
                onSelectAllClick();
            } else if (editImgView == v) {
                onEditClick();
            }
        }
    };
    
    @Override
    protected String getMode() {
        // Only type 1 yields "door". Type -1, 2 and any other value all yield "cctv".
        return mType == 1 ? "door" : "cctv";
    }
    
    @Override
    protected String getFilePath() {
        // Type 2 gives "alarmbox/", type 1 gives "door/", and anything else gives "", the same
        // mapping as the photo grid.
        if (mType == 2) {
           return "alarmbox/";
        } else if (mType == 1) {
            return "door/";
        }
        return "";
    }
    
}
