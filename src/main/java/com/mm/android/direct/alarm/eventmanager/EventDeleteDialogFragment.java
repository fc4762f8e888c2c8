/*
 * Full-screen dialog with a transparent window that shows a delete control over a backdrop layout.
 * A tap on the delete view calls the listener's onMessageDelete, and a tap on the backdrop calls
 * onDialogDismiss. The shown code never dismisses the fragment itself, so closing is left to the
 * listener; with no listener set, taps do nothing.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.g_CMOB_XU.R;

public class EventDeleteDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private View mDialogFragment;
	private View mDelete;
	private EventDeleteDialogInterface mListener;
	
	@Override
	public  void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}

	@Nullable
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)   {
		// getDialog() is non-null only when the fragment is shown as a dialog, so this relies on
		// show() rather than embedding. The transparent window background lets the layout's own
		// backdrop show through.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View view = inflater.inflate(R.layout.alarm_eventmessage_dialogfragment, null);
		init(view);
		return view;
	}
	private void init(View view)   {
		mDelete = view.findViewById(R.id.alarm_delete);
		mDialogFragment = view.findViewById(R.id.alarm_eventmessage_dialog);
		mDelete.setOnClickListener(this);
		mDialogFragment.setOnClickListener(this);
	}
	
	/**
	 * A null listener silences both callbacks; set it before the dialog is tapped.
	 */
	public  void setListener(EventDeleteDialogInterface listener)   {
		this.mListener = listener;
	}
	
	@Override
	public  void onClick(View v)   {
		int id = v.getId();
		switch (id) {
		case R.id.alarm_eventmessage_dialog:
			if(mListener !=null){
				mListener.onDialogDismiss();
			}
			break;
		case R.id.alarm_delete:
			if(mListener !=null){
				mListener.onMessageDelete();
			}
			break;
		default :
		}
	}
	
}
