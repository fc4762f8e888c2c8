/*
 * Lists all favourite groups and lets the user open, add, rename or delete them. onCreateView
 * loads the groups and builds the title bar, the list and a bottom popup; a tap opens
 * FavoriteGroupChannelActivity for that group, while a long press records the group in mCurGroup
 * and shows the popup with rename and delete. Adding and renaming run in DialogActivity under
 * request codes 5 and 6, and onActivityResult reloads the list when either returns RESULT_OK.
 * mGroups is the same list object the adapter reads, so every reload clears and refills it instead
 * of replacing it.
 */
package com.mm.android.direct.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.List;

public class FavoriteListFragment extends BaseFragment {

	private TreeViewAdapter mAdapter = null;
	private ListView mListView;
	private List<Group> mGroups;
	private PopupWindow mLongClickWindow;
	private Activity mActivity;
	/**
	 * Group last long-pressed; rename and delete in the popup act on it.
	 */
	private Group mCurGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.favorite_group_list, container, false);
		// initData must come first, because the adapter created in getViewElement is handed the
		// mGroups list it loads.
		initData();
		getViewElement(fragmentView);
		return fragmentView;
	}

	private void initData() {
		mGroups = GroupManager.instance().getAllGroups(getContext(),"default");
	}

	private void getViewElement(View view) {
		ImageView left = (ImageView) view.findViewById(R.id.title_left_image);
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(R.drawable.title_menu_btn);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(FavoriteListFragment.this);
			}
		});
		TextView title = (TextView)view.findViewById(R.id.title_center);
		title.setText(R.string.fun_favorite);
		
		final ImageView right = (ImageView) view.findViewById(R.id.title_right_image);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.title_favorite_addgroup_select);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 5: add a new group
				addGroup(5);
			}
		});
		mListView = (ListView) view.findViewById(R.id.fav_list);
		mAdapter = new TreeViewAdapter(mActivity, mGroups);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent();
				// The key is spelled as FavoriteGroupChannelActivity reads it; the result of this
				// request code 1 is not acted on in onActivityResult.
				intent.putExtra("gruopId", ((Group) mAdapter.getItem(position)).getGroupId());
				intent.setClass(mActivity, FavoriteGroupChannelActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurGroup = (Group) mAdapter.getItem(position);
				// The popup is built by initPopWindow at the end of getViewElement, before any
				// long press can arrive, and is shown across the bottom of the window.
				mLongClickWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});
		initPopWindow();
	}
	
	private void initPopWindow() {
		View popupView = View.inflate(mActivity, R.layout.fav_group_delete,
				null);
		mLongClickWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mLongClickWindow.setBackgroundDrawable(new BitmapDrawable());
		mLongClickWindow.setOutsideTouchable(true);

		Button rename = (Button) popupView.findViewById(R.id.rename);
		rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					// 6: rename the selected group
					addGroup(6);
				}
			}
		});

		Button delete = (Button) popupView.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					CmobDialog deleteDialog = new CmobDialog(mActivity,
							new CmobDialog.OnOkClickListener() {
						@Override
						public void OnOkClicked() {
							// Deletes by id, reloads every group, refills mGroups in place for the
							// adapter and closes the popup; cancelling only closes the popup.
							GroupManager.instance().delGroupById(mCurGroup.getGroupId());
							List<Group> groups = GroupManager.instance().getAllGroups(getContext(),"default");
							mGroups.clear();
							mGroups.addAll(groups);
							mAdapter.notifyDataSetChanged();
							mLongClickWindow.dismiss();
						}
						@Override
						public void OnCancelClicked() {
							mLongClickWindow.dismiss();
						}
					});
					deleteDialog.show();
					deleteDialog.setContent(R.string.common_msg_del_confirm);
					deleteDialog.setTitle(R.string.common_msg_title);
					deleteDialog.setDialogWithTwoBtn();
					deleteDialog.setTitleIconVisible(false);
				}
			}
		});

	}
	
	
	/**
	 * param is both the type extra and the request code, so onActivityResult can tell an add (5)
	 * from a rename (6). For a rename the selected group's name is also sent, e.g. renaming a
	 * group called Home sends type 6 with groupName Home; with no selected group the name is left
	 * out.
	 */
	private void addGroup(int param){
		Intent i = new Intent();
		i.putExtra("type", param);
		if(param == 6 && mCurGroup != null){
			i.putExtra("groupName",mCurGroup.getGroupName());
		}
		i.setClass(mActivity, DialogActivity.class);
		startActivityForResult(i,param);
	}
	
	/**
	 * Reloads from GroupManager into the existing list and hides the popup if it is still open, as
	 * after a rename started from it.
	 */
	private void refreshList(){
		mGroups.clear();
		List<Group> groups = GroupManager.instance().getAllGroups(getContext(),"default");
		mGroups.addAll(groups);
		mAdapter.notifyDataSetChanged();
		if(mLongClickWindow != null && mLongClickWindow.isShowing()){
			mLongClickWindow.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the group channel screen (request 1) and results other than RESULT_OK skip
		// the reload.
		if((requestCode == 5 
				|| requestCode == 6) && resultCode == Activity.RESULT_OK){
			refreshList();
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Group> mList;

		public TreeViewAdapter(Context context, List<Group> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The icon is hidden and the arrow shown only when a row is inflated; recycled
				// rows keep those settings.
				convertView = mInflater.inflate(R.layout.device_item,
						null);
				// 实例化一个封装类ViewHolder
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
					.findViewById(R.id.device_icon);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				holder.icon.setBackgroundResource(R.drawable.favorite_body_group);
				holder.icon.setVisibility(View.GONE);	
				holder.arrowIcon.setVisibility(View.VISIBLE);	
				holder.line = (View) convertView
						.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// hide the divider line on the last row
			if(position == (getCount() -1)){
				holder.line.setVisibility(View.GONE);
			}else{
				// A recycled view may have been the last row before, so the divider is shown again
				// explicitly.
				holder.line.setVisibility(View.VISIBLE);
			}
			holder.groupName.setText(mList.get(position).getGroupName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView groupName;
			ImageView arrowIcon;
			View line;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		
	}

}
