/*
 * Lists the smart-lock credentials of one type, taken from a register-info result passed in the
 * intent, and lets the user open one for renaming. The launching intent is reused throughout.
 * Tapping a row forwards it, with the chosen PwdDetail, to KeyDisplayDetailActivity. A successful
 * rename comes back as a changedPwdDetailList, which is merged into the rows by user ID and kept
 * as the new intent through setIntent. The back image returns that intent with RESULT_OK, so the
 * caller receives every rename gathered during the visit.
 */
package com.mm.android.direct.alarm.part;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class KeyDisplayActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageView mTitleLeft;
    private ImageView mTitleRight;
    
    /**
     * Credential type filter read from the intent, -1 when absent; only entries whose emType
     * equals it are listed, and it also chooses the title.
     */
    private int mPwdType;
    private Device mAlarmBoxDevice;
    private String mPartSN;
    private NET_OUT_GET_SMART_LOCK_REGISTER_INFO mOutGetParam;
    /**
     * Rows shown on screen; the adapter holds this same list object, so changes to its elements
     * appear after notifyDataSetChanged.
     */
    private List<PwdDetail> mPwdNameList;
    
    private KeyDisplayAdapter mAdapter;
    private ListView mListView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_key_display);
		initData();
		initUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return that carries data is used; cancelled or empty returns change
		// nothing.
		if(resultCode == RESULT_OK) {
			if(data != null) {
				ArrayList<PwdDetail> changedPwdDetailList = (ArrayList<PwdDetail>) data.getSerializableExtra("changedPwdDetailList");
				onUpdateChangedPwdDetail(changedPwdDetailList);
				// Keeping the returned intent means the next row tap and the final back press both
				// carry the growing changed list.
				setIntent(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			mAlarmBoxDevice = (Device) intent.getSerializableExtra("device");
			mPartSN = (String) intent.getSerializableExtra("partSN");
			mPwdType = intent.getIntExtra("pwdType", -1);
			mOutGetParam = (NET_OUT_GET_SMART_LOCK_REGISTER_INFO) intent.getSerializableExtra("outGetParam");
			mPwdNameList = new ArrayList<PwdDetail>();
	    	// Expects the outGetParam extra to be present; for each matching entry, the name and
	    	// user ID byte arrays become strings.
	    	for (int i = 0; i < mOutGetParam.stuRegisterInfo.length; i++)
	        {
	            if (mOutGetParam.stuRegisterInfo[i].emType == mPwdType)
	            {
	            	String name = StringUtility.byteArray2String(mOutGetParam.stuRegisterInfo[i].szName);
	            	String id = StringUtility.byteArray2String(mOutGetParam.stuRegisterInfo[i].szUserID);
	                Log.i("nxw_lock_name", name);
	                Log.i("nxw_lock_id", id);
	                mPwdNameList.add(new PwdDetail(name, id));
	            }
	        }
	    }
    }
    
    private void initUI() {
    	initTitle();
    	mListView = (ListView) findViewById(R.id.alarm_key_display_list);
    	mAdapter = new KeyDisplayAdapter(this, R.layout.device_item, mPwdNameList);
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(this);
    	onUpdateTitle();
    	// Any changed list already in the starting intent is applied over the names read from the
    	// register info.
    	Intent intent = getIntent();
    	if(intent != null) {
			ArrayList<PwdDetail> changedPwdDetailList = (ArrayList<PwdDetail>) intent.getSerializableExtra("changedPwdDetailList");
			onUpdateChangedPwdDetail(changedPwdDetailList);
		}
    }
    
    private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        mTitleRight = (ImageView) findViewById(R.id.title_right_image);
        mTitleLeft.setOnClickListener(this);
        mTitleRight.setVisibility(View.INVISIBLE);
    }
    
    private void onUpdateTitle() {
		String title = "";
    	// Types 1, 2 and 3 select the card, code and finger title strings; any other value,
    	// including -1, leaves the title empty.
    	switch (mPwdType) {
        case 1:
            title = getString(R.string.part_detail_key_manager_card);
            break;
        case 2:
            title = getString(R.string.part_detail_key_manager_code);
            break;
        case 3:
            title = getString(R.string.part_detail_key_manager_finger);
            break;
        default:
            break;
        }
    	TextView titleText = (TextView) findViewById(R.id.title_center);
    	titleText.setText(title);
	}
    
    private void onUpdateChangedPwdDetail(ArrayList<PwdDetail> changedPwdDetailList) {
    	if(changedPwdDetailList != null) {
			// Each changed entry is compared by user ID against every row, and rows whose ID is
			// not listed keep their names. When the same ID appears more than once in the changed
			// list, the later entry wins because entries are applied in order.
			for (int i = 0; i < changedPwdDetailList.size(); i++) {
				for (int j = 0; j < mPwdNameList.size(); j++) {
					if(changedPwdDetailList.get(i).getIdName().equals(mPwdNameList.get(j).getIdName())) {
						mPwdNameList.get(j).setPwdName(
								changedPwdDetailList.get(i).getPwdName());
					}
				}
			}
			mAdapter.onUpdateData(mPwdNameList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			Intent intent = getIntent();
			// Returns the current intent, possibly replaced by setIntent, rather than a new one,
			// so the caller gets the accumulated changedPwdDetailList.
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	private class KeyDisplayAdapter extends BaseAdapter {

        private List<PwdDetail> mList;
        private int mResouce;
        private LayoutInflater mInflater;

        public KeyDisplayAdapter(Context context, int textViewResourceId, List<PwdDetail> pwdNameList) {
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
            mList = pwdNameList;
        }
        
        public void onUpdateData(List<PwdDetail> pwdNameList) {
			mList = pwdNameList;
		}

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled through the ViewHolder stored as the view's tag, which saves
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                convertView.setBackgroundResource(R.color.colour_common_title_gray);
                holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden on the last row only: with three items, position 2 hides it
            // while positions 0 and 1 show it. The explicit VISIBLE matters because a recycled
            // last-row view would otherwise stay hidden.
            if(position == getCount() - 1) {
            	holder.line.setVisibility(View.GONE);
            } else {
            	holder.line.setVisibility(View.VISIBLE);
            }
            holder.arrowImage.setBackgroundResource(R.drawable.devicemanager_arrow_select);
            holder.deviceImage.setVisibility(View.GONE);
            holder.deviceName.setText(mList.get(position).getPwdName());
            holder.deviceName.setTextColor(Color.WHITE);
            return convertView;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = getIntent();
    	// The current intent is retargeted and reused, so the device, partSN, pwdType, outGetParam
    	// and changedPwdDetailList extras go along. Request code 88 is not checked in
    	// onActivityResult.
    	intent.setClass(this, KeyDisplayDetailActivity.class);
    	intent.putExtra("pwdDetail", mPwdNameList.get(position));
    	startActivityForResult(intent, 88);
	}

    class ViewHolder {

        ImageView deviceImage;

        TextView deviceName;

        ImageView arrowImage;
        
        View line;
    }
}
