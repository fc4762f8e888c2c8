/*
 * Loads the type 2 devices once in onCreate and builds a parallel list of their names for an
 * ArrayAdapter. A tapped row is mapped back to mDevices by index. The Device itself goes into the
 * result Intent, which only compiles if Device is Parcelable or Serializable.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Box picker: lists the alarm boxes (device type 2); a tap returns the box as the "device" extra.
 */
public class AlarmDeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Same order as the adapter's names, so row i shows mDevices.get(i); onItemClick relies on
	 * that match.
	 */
	private List<Device> mDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_list_view);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_alarm_box);
		findViewById(R.id.add_btn).setVisibility(View.GONE);
		mDevices = DeviceManager.instance().getAllDevice(2);
		List<String> names = new ArrayList<String>();
		for (Device device : mDevices) {
			names.add(device.getDeviceName());
		}
		// The empty hint shows only when no device of this type exists; otherwise it is hidden.
		findViewById(R.id.alarmbox_no_info).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.alarmBox_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.alarm_devicelist_item, R.id.alarm_item_name, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A list with a header row counts it in the position.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// Rejects taps that map to no device; e.g. with one header, position 0 gives index -1 and
		// is ignored.
		if (index < 0 || index >= mDevices.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("device", mDevices.get(index));
		// A result is set only when a device is picked; the title button just finishes, which the
		// caller receives as RESULT_CANCELED.
		setResult(RESULT_OK, intent);
		finish();
	}
}
