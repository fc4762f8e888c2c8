/*
 * Shows a titled dialog with either one OK button or an OK and Cancel pair, reporting taps through
 * one OnOkClickListener. Views exist only after onCreate, which runs when the dialog is first
 * shown, so the setters that take resource ids also store them in fields that initUI applies, with
 * -1 meaning unset. String setters and the title-icon setters act only on views that already
 * exist.
 */
package com.mm.android.direct.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

public class CmobDialog extends Dialog{
	private TextView content;
	private TextView okBtn;
	private OnOkClickListener callback;
	private ImageView titleIcon;
	private LinearLayout twoBtnLayout;
	private TextView twoOkBtn;
	private TextView twoCancelBtn;
	private TextView title;
	/**
	 * -1 marks an unset resource id; initUI applies only values of 0 or more.
	 */
	private int contentRes=-1;
	private int titleRes=-1;
	private int okRes=-1;
	/**
	 * Layout choice kept for initUI; defaults to the single OK button.
	 */
	private boolean isOneBtn=true;
	private boolean isTitleVisiable=true;
	private Context mContext;
	public CmobDialog(Context context,OnOkClickListener callback) {
		super(context, R.style.Theme_dialog);
		mContext=context;
		this.callback=callback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_with_ok);
		setCanceledOnTouchOutside(false);
		initUI();
	}
	/**
	 * A negative id is ignored; a valid one is stored for initUI and also applied at once if the
	 * view exists.
	 */
	public void setContent(int contentStr){
		if(contentStr>=0){
			this.contentRes=contentStr;
		}
		if(content!=null && contentStr>=0){
			content.setText(contentStr);
		}
	}
    /**
     * An empty string is ignored, leaving the current text.
     */
    public void setContent(String contentStr){
    	if (contentStr.isEmpty()) {
			return;
		}
        if(content!=null){
            content.setText(contentStr);
        }
    }
	public void setOkBtn(String okStr){
		if(okBtn!=null){
			okBtn.setText(okStr);
		}
	}
	public void setOkBtn(int okStr){
		if(okStr>=0){
			this.okRes=okStr;
		}
		if(okBtn != null && okStr>=0) {
		    okBtn.setText(okStr);
        }
	}
	public void setDialogWithOnlyOkBtn(){
		if(okBtn!=null){
			okBtn.setVisibility(View.VISIBLE);
		}
		if(twoBtnLayout!=null){
			twoBtnLayout.setVisibility(View.GONE);
		}
		isOneBtn=true;
	}

	public void setDialogWithTwoBtn(){
		if(okBtn!=null){
			okBtn.setVisibility(View.GONE);
		}
		if(twoBtnLayout!=null){
			twoBtnLayout.setVisibility(View.VISIBLE);
		}
		isOneBtn=false;
	}

	public void setTitleIcon(int res){
		if(titleIcon!=null){
			titleIcon.setBackgroundResource(res);
			titleIcon.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void setTitle(int startDevice) {
		if (startDevice >=0) {
			this.titleRes = startDevice;
			isTitleVisiable = true;
			if (title != null) {
				title.setText(startDevice);
			}
		}
	}
	
	public void setTitleVisiable(boolean visiable){
		this.isTitleVisiable=visiable;
		if (title != null) {
            if (visiable) {
            	title.setVisibility(View.VISIBLE);
            }else {
            	title.setVisibility(View.GONE);
			}
        }
	}
	
	public void setTitleIconVisible(boolean isVisible) {
	    if (titleIcon != null) {
            if (isVisible) {
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                titleIcon.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Runs in onCreate after setContentView and replays the stored title, title visibility,
	 * content, OK text and button layout onto the new views.
	 */
	private void initUI() {
		content=(TextView)findViewById(R.id.content);
		okBtn=(TextView)findViewById(R.id.ok_btn);
		titleIcon=(ImageView)findViewById(R.id.title_icon);
		twoBtnLayout=(LinearLayout)findViewById(R.id.twoBtn_layout);
		twoOkBtn=(TextView)findViewById(R.id.two_ok_btn);
		twoCancelBtn=(TextView)findViewById(R.id.two_cancel_btn);
		title=(TextView)findViewById(R.id.title);
		if(titleRes>=0){
			title.setText(titleRes);
		}
		if (isTitleVisiable) {
			title.setVisibility(View.VISIBLE);
		}else {
			title.setVisibility(View.GONE);
		}

		if(contentRes>=0){
			content.setText(contentRes);
		}
		if(okRes>=0){
			okBtn.setText(okRes);
		}
		if(isOneBtn){
			twoBtnLayout.setVisibility(View.GONE);
			okBtn.setVisibility(View.VISIBLE);
		}else{
			twoBtnLayout.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.GONE);
		}
		// Each button calls the listener first and then dismisses; both OK buttons report
		// OnOkClicked.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnOkClicked();
				}
				dismiss();
			}
		});
		twoOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnOkClicked();
				}
				dismiss();
			}
		});
		twoCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnCancelClicked();
				}
				dismiss();
			}
		});
	}
	public interface OnOkClickListener {  
		public void OnOkClicked();
		public void OnCancelClicked();
    }
}
