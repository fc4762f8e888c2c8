/*
 * Lists remote and local devices so the user can choose one to talk to, then returns the choice to
 * the calling activity. InitData builds a flat list of maps. A header row with id -9 comes first,
 * then remote devices from DeviceDao with their ids offset by 1000000, then a second -9 header and
 * the local devices read from devicechannel.db. The adapter styles each row by its id and stores
 * the id in the row's text hint. The click handler reads that hint back to decide what to return.
 * The database opened in InitData stays open until onDestroy.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTalkActivity extends BaseActivity {

	private static final String SQL = "select id,devicename from devices";
	/**
	 * Only rows with type 0 are listed in the local section.
	 */
	private static final String SQLBYTYPE = "select id,devicename from devices where type = 0";
	private List<Map<String, Object>> mDeviceList;

	/**
	 * This is -1 when the caller passes no talkId.
	 */
	private int mTalkDeviceId;
	private myAdapter mAdapter;

	private SQLiteDatabase mDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_manager);

		// InitData must run first because InitUI builds the adapter on mDeviceList.
		InitData();
		InitUI();
	}

	private void InitUI() {
		/** 返回按钮 **/
		ImageView mImgbtn_Back = (ImageView) this
				.findViewById(R.id.title_left_image);
		mImgbtn_Back.setVisibility(View.INVISIBLE);

		TextView mTitle = (TextView) findViewById(R.id.title_center);
		mTitle.setText(R.string.preview_talk);

		mAdapter = new myAdapter(this, R.layout.device_talk_item, mDeviceList);
		ListView listView = (ListView) findViewById(R.id.device_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent();

				// the device id is kept in the hint of the description text
				TextView tempTextView = (TextView) view
						.findViewById(R.id.device_talk_desc);
				int tempId = Integer.parseInt(tempTextView.getHint().toString());
				// Header rows carry -9 and do nothing when tapped.
				if (tempId != -9) {
					if (tempId == mTalkDeviceId) {
						showToast(R.string.preview_talk_already_opend);
					} else {
						intent.putExtra("talkId", tempId);
						// -1 is Activity.RESULT_OK. The caller gets the id with the remote offset
						// still applied, for example 1000005 for remote device 5.
						setResult(-1, intent);
						finish();
					}
				}
			}
		});
	}

	private void InitData() {
		mTalkDeviceId = this.getIntent().getIntExtra("talkId", -1);

		mDeviceList = new ArrayList<Map<String, Object>>();
		mDeviceList.clear();
		Map<String, Object> temMap = new HashMap<String, Object>();
		temMap.put("id", -9);
		temMap.put("name",
				this.getResources().getString(R.string.remote_devices));
		mDeviceList.add(temMap);

		DeviceDao mDeviceDao = DeviceDao.getInstance(this, "default");
		List<DeviceEntity> deviceEntities = mDeviceDao.getDeviceList();
		for (int i = 0; i < deviceEntities.size(); i++) {
			temMap = new HashMap<String, Object>();
			// The offset lets one integer mark both the source and the id: remote device 5 becomes
			// 1000005. The adapter treats values of 1000000 or more as remote, so local ids are
			// assumed to stay below that.
			temMap.put("id", deviceEntities.get(i).getId() + 1000000);
			temMap.put("name", deviceEntities.get(i).getDeviceName());
			mDeviceList.add(temMap);
		}

		temMap = new HashMap<String, Object>();
		temMap.put("id", -9);
		temMap.put("name", this.getResources()
				.getString(R.string.local_devices));
		mDeviceList.add(temMap);

		// The handle is kept in a field so onDestroy can close it.
		mDB = openOrCreateDatabase("devicechannel.db", MODE_PRIVATE, null);
		Cursor cc = mDB.rawQuery(SQLBYTYPE, null);
		while (cc.moveToNext()) {
			temMap = new HashMap<String, Object>();
			temMap.put("id", cc.getInt(0));
			temMap.put("name", cc.getString(1));
			mDeviceList.add(temMap);
		}
		cc.close();
	}

	@Override
	protected void onDestroy() {
		if ((mDB != null) && (mDB.isOpen())) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}

	private class myAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int textViewResourceId,
						 List deviceList) {
			super(context, textViewResourceId, deviceList);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		@Override
		public int getCount() {
			// The count comes from the activity's list, which is the same list passed to the
			// superclass constructor.
			return mDeviceList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(mResouce, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_talk_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_talk_icon);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The divider is hidden on every row, recycled rows included.
			holder.line.setVisibility(View.GONE);

			String tempId = mDeviceList.get(position).get("id").toString();
			String tempName = String
					.valueOf(mDeviceList.get(position).get("name"));

			// These layout params are changed in place and set back on the view below so the new
			// margin takes effect.
			RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) holder.deviceName
					.getLayoutParams();

			// Header rows get no icon, smaller text and a transparent background so they read as
			// section titles and not as choices.
			if (tempId.equals("-9")) {
				parm.leftMargin = UIUtility
						.dip2px(DeviceTalkActivity.this, 16);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceName.setTextSize(14);
				holder.root.setBackgroundResource(com.zxing.captureview.R.color.transparent);
			} else {
				holder.deviceName.setTextSize(18);
				holder.root.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				// Remote devices are indented 16dp and local devices 32dp.
				if (Integer.parseInt(tempId) >= 1000000) {
					parm.leftMargin = UIUtility.dip2px(
							DeviceTalkActivity.this, 16);
				} else {
					parm.leftMargin = UIUtility.dip2px(
							DeviceTalkActivity.this, 32);
				}

				// The icon marks the device already in a talk. INVISIBLE keeps its space, so row
				// text stays aligned.
				if (mTalkDeviceId == Integer.parseInt(tempId))
					holder.deviceIcon.setVisibility(View.VISIBLE);
				else
					holder.deviceIcon.setVisibility(View.INVISIBLE);
			}

			holder.deviceName.setLayoutParams(parm);
			holder.deviceName.setText(tempName);
			// The hint carries the id to the click handler. It is set on every bind because rows
			// are recycled.
			holder.deviceName.setHint(tempId);

			return convertView;
		}

		class ViewHolder {
			TextView deviceName;
			ImageView deviceIcon;
			RelativeLayout root;
			View line;
		}
	}

}
