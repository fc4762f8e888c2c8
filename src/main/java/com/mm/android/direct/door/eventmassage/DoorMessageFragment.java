/*
 * Shows the stored door push messages as a list and lets the user mark them read, delete one, or
 * clear them all. Data comes from DoorMessageManager, which reads SharedPreferences. Every change
 * is written there first, then refreshList reloads the whole list into the same List object the
 * adapter holds, and notifyDataSetChanged redraws it. The fragment registers with DoorDataCenter
 * in onCreate and unregisters in onDestroy. In between, onReceive reloads the list on the UI
 * thread when a message arrives.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.DoorDataCenter;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;

import java.util.List;

public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, C2DMReciveListenter {

    private ListView mMaggageListView;
    /**
     * Assigned once in initData and afterwards only cleared and refilled, never reassigned,
     * because MessageAdapter keeps this same reference as its data.
     */
    private List<DoorMessageBean> mMessageList;
    private MessageAdapter mAdapter;
    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the removal in onDestroy. onReceive can be called anywhere in between,
        // including before onCreateView has built the adapter, which is why onReceive checks
        // mAdapter.
        DoorDataCenter.instance().setReciveListener(this);
    }

    @Override
    public void onDestroy() {
        DoorDataCenter.instance().removeReciveListener(this);
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the view
        View view = inflater.inflate(R.layout.common_list, container, false);
        // Must come before getViewElement, which hands mMessageList to the adapter; the adapter
        // would otherwise get null and fail in getCount.
        initData();
        getViewElement(view);
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes stored while the fragment was hidden appear. It
        // relies on onCreateView having already set mMessageList and mAdapter.
        refreshList();

    }

    private void initData() {
        mMessageList = DoorMessageManager.instance().getMassages(getActivity());
    }
    
    private void getViewElement(View view) {
        View head = view.findViewById(R.id.title_layout);
        // The layout's own header is hidden; the activity's shared title bar is configured below
        // instead.
        head.setVisibility(View.GONE);
        
        // The title bar lives in the activity's root view, not in this fragment's layout. Its
        // right image becomes the clear-all button, and its clicks reach onClick.
        View title = UIUtility.getRootView(getActivity()).findViewById(R.id.title);
        ImageView rightBtn = ((ImageView)(title.findViewById(R.id.title_right_image)));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.title_btn_clearall);
        rightBtn.setOnClickListener(this);
        title.findViewById(R.id.door_tag).setVisibility(View.GONE);
        title.findViewById(R.id.title_center).setVisibility(View.VISIBLE);
        ((TextView) title.findViewById(R.id.title_center)).setText(R.string.fun_event_list);
        mMaggageListView = (ListView)view.findViewById(R.id.list);
        mAdapter = new MessageAdapter(getActivity(), mMessageList);
        mMaggageListView.setAdapter(mAdapter);
        mMaggageListView.setOnItemClickListener(this);
        mMaggageListView.setOnItemLongClickListener(this);
    }
    
    
    private void onClearAllClick() {
        // With nothing stored, a toast is shown and no confirmation dialog opens.
        if(mMessageList == null || mMessageList.size() == 0){
            showToast(R.string.push_no_data);
            return;
        }
        
        CmobDialog deleteAll = new CmobDialog(getContext(), new CmobDialog.OnOkClickListener() {
            
            @Override
            public void OnOkClicked() {
                // Removes every message entry but keeps the "first" and "last" entries; the list
                // is then reloaded from storage.
                DoorMessageManager.instance().clearAllMessage(getActivity());
                refreshList();
            }
            
            @Override
            public void OnCancelClicked() {
                
            }
        });
        deleteAll.show();
        deleteAll.setContent(R.string.common_msg_del_allpush_confirm);
        deleteAll.setTitle(R.string.common_msg_title);
        deleteAll.setDialogWithTwoBtn();
    }
    
    private void refreshList() {
        // Clear and addAll keep the list object the adapter references. Assigning a new list here
        // would leave the adapter showing stale rows.
        mMessageList.clear();
        mMessageList.addAll(DoorMessageManager.instance().getMassages(getActivity()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position indexes mMessageList directly; it matches the adapter rows because the adapter
        // reads the same list.
        final DoorMessageBean selectedBean = mMessageList.get(position);
        CmobDialog deleteDialog = new CmobDialog(getContext(), new CmobDialog.OnOkClickListener() {
            
            @Override
            public void OnOkClicked() {
                // selectedBean is the message chosen at long-click time. The list is reloaded from
                // storage right after the delete.
                DoorMessageManager.instance().deleteMessageByKey(getActivity(),
                        selectedBean.mMessageKey);
                refreshList();
            }
            
            @Override
            public void OnCancelClicked() {
            }
        });
        deleteDialog.show();
        deleteDialog.setContent(R.string.common_msg_del_confirm);
        deleteDialog.setTitle(R.string.common_msg_title);
        deleteDialog.setDialogWithTwoBtn();
        // Returning true consumes the long press, so onItemClick is not also fired for it.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoorMessageBean doorMessageBean = mMessageList.get(position);
        // Call events are never marked read from a tap, so their status icon keeps whatever flag
        // storage holds.
        if("call".equals(doorMessageBean.mEventType)) return;
        if(!doorMessageBean.mIsRead) {
            // The in-memory flag is set, but refreshList then replaces this bean with one reread
            // from storage, where readMessageByKey has just written the flag. Already-read items
            // cause no write or reload.
            doorMessageBean.mIsRead = true;
            DoorMessageManager.instance().readMessageByKey(getActivity(),
                    doorMessageBean.mMessageKey);
            refreshList();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.title_right_image:
            onClearAllClick();
            break;
        default:
            break;
        }
    }

    @Override
    public void onReceive() {
        // Refreshes only while the fragment is shown and its adapter exists; onResume covers
        // updates that arrive while it is hidden.
        if (isVisible() && mAdapter != null) {
            // The list and adapter are changed only on the UI thread, whatever thread delivers
            // onReceive.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    /**
     * Renders rows straight from the shared list by position. getCount follows the list's current
     * size, so the fragment must call notifyDataSetChanged after each refill.
     */
    class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<DoorMessageBean> mData;
        /**
         * Event icons depend only on whether the type is "call". The status icon pairs below
         * depend on the type plus the read flag.
         */
        private final int EVENT_ICON_CALL = R.drawable.door_event_body_call_n;
        private final int EVENT_ICON_ALARM = R.drawable.door_event_body_arm_n;
        private final int STATUE_ICON_CALL = R.drawable.door_event_body_call_ok_n;
        private final int STATUE_ICON_CALL_NO = R.drawable.door_event_body_call_no_n;
        private final int STATUE_ICON_READ = R.drawable.door_event_body_news_ok_n;
        private final int STATUE_ICON_READ_NO = R.drawable.door_event_body_news_no_n;
        public MessageAdapter(Context context, List<DoorMessageBean> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and their child views are cached in a ViewHolder tag.
            // Recycled rows reuse them, so every field is set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.door_massage_item,
                        null);
                holder = new ViewHolder();
                holder.eventIcon = ((ImageView) convertView
                        .findViewById(R.id.event_icon));
                holder.statueIcon = ((ImageView) convertView
                        .findViewById(R.id.statue_icon));
                holder.deviceName = ((TextView) convertView
                        .findViewById(R.id.device_name));
                holder.eventType = ((TextView) convertView
                        .findViewById(R.id.event_type));
                holder.dateTime = ((TextView) convertView
                        .findViewById(R.id.time));
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoorMessageBean doorMassageBean = mData.get(position);
            // The divider is hidden on the last row only. It is set both ways because a recycled
            // view may carry the other state.
            if(position == getCount()-1) {
                holder.line.setVisibility(View.GONE); 
            } else {
                holder.line.setVisibility(View.VISIBLE);               
            }
            // Call events get a fixed localized label; any other type shows the raw mEventType
            // text.
            if ("call".equals(doorMassageBean.mEventType)) {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_CALL);
                if (doorMassageBean.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL_NO);
                }
                holder.eventType.setText(R.string.push_door_call);
            } else {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_ALARM);
                if (doorMassageBean.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ_NO);
                }
                holder.eventType.setText(doorMassageBean.mEventType);
            }
            holder.deviceName.setText(doorMassageBean.mDeviceName);
            holder.dateTime.setText(doorMassageBean.mDateTime);
            return convertView;
        }

        class ViewHolder {
            ImageView eventIcon;
            ImageView statueIcon;
            TextView deviceName;
            TextView eventType;
            TextView dateTime;
            View line;
        }
    }

}
