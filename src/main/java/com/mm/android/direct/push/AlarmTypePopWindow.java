/*
 * Shows a caller-supplied list of alarm types in a focusable popup and reports which one the user
 * picks. A tap first dismisses the window and then passes the item at that position to the
 * listener. Every dismissal, whether from a tap, an outside touch or the back key, goes to the
 * listener's onDismiss. On a tap the listener therefore sees onDismiss before onClick.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

import java.util.ArrayList;

public class AlarmTypePopWindow extends PopupWindow {

	public interface AlarmTypeListPopListener {
		void onDismiss();
		void onClick(AlarmTypeItem item);
	}

	private Context mContext;
	private ArrayList<AlarmTypeItem> mItems;
	private ListView mListView;
	private AlarmTypeListPopListener mListener;

	public void setAlarmTypeListPopListener(AlarmTypeListPopListener listener) {
		mListener = listener;
	}
	
    public AlarmTypePopWindow(Context context, ArrayList<AlarmTypeItem> array, int width, int height) {
		mContext = context;
		// The adapter and the click handler both index this list directly, so list position and
		// row position always match.
		mItems = array;
		// This must run after mContext and mItems are set, because building the list view reads
		// both.
		initListView();
		setWidth(width);
		setHeight(height);
		// The background drawable, together with outside touch and focus, lets a touch outside the
		// window or the back key dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		update();
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	private void initListView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.push_alarmtype_spinner, null);
		mListView = (ListView)convertView.findViewById(R.id.alarmtype_listview);
		AlarmTypeAdapter adapter = new AlarmTypeAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// dismiss runs the OnDismissListener right away, so onDismiss reaches the listener
				// before onClick does.
				dismissDialg();
				if (mListener != null) {
					mListener.onClick(mItems.get(index));
				}
			}
		});
		
		setContentView(convertView);
	}
	
    class AlarmTypeAdapter extends BaseAdapter {
    	
    	private LayoutInflater mInflater;

		public AlarmTypeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the item; callers get items from mItems by index
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

    	class ViewHolder {
    		TextView groupName;
    	}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_list_item, null);
				holder = new ViewHolder();
				holder.groupName = (TextView) convertView.findViewById(R.id.common_text);
				// The dark background is set only when a row is inflated, and recycled rows keep
				// it.
				convertView.setBackgroundColor(0xFF272727);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.groupName.setText(mItems.get(position).getShowType());
			
			return convertView;
		}
    }
	
    private void dismissDialg() {
		// The isShowing check keeps dismiss from running on a window that is already closed.
		if (isShowing()) {
			dismiss();
		}
    }
}
