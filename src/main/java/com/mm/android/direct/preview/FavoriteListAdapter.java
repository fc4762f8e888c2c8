/*
 * Binds a list of Group objects to rows built in code with no layout file. Each row holds a name
 * label that takes the spare width and a play button. Rows are recycled through a ViewHolder
 * stored as the row's tag. Each bind replaces the button's listener so it plays the group at the
 * row's current position. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Group;

import java.util.List;

/**
 * 功能说明 ：收藏夹列表, 每行一个分组, 行末的播放按钮播放整个分组
 */
public class FavoriteListAdapter extends BaseAdapter {

    /**
     * Called when a row's play button is pressed, with that row's group.
     */
    public interface PlayGroupCallBack {
        void onPlayGroup(Group group);
    }

    private Context mContext;
    private List<Group> mGroupList;
    private PlayGroupCallBack mCallBack;

    public FavoriteListAdapter(Context context, List<Group> groupList) {
        mContext = context;
        mGroupList = groupList;
    }

    /**
     * The callback is read at click time, so one set after rows are shown still applies to them.
     */
    public void setCallBack(PlayGroupCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = UIUtility.dip2px(mContext, 16);
            row.setPadding(padding, 0, padding, 0);
            // A ListView child needs AbsListView.LayoutParams. The row is 48 dp high with 16 dp
            // side padding.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtility.dip2px(mContext, 48)));
            holder = new ViewHolder();
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setTextSize(16);
            // Zero width with weight 1 makes the name fill the space the button leaves, which
            // keeps the button at the row's end.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.play = new ImageView(mContext);
            holder.play.setImageResource(android.R.drawable.ic_media_play);
            holder.play.setBackgroundColor(0xFF2E7DD7);
            // The row stays clickable for the list (add to group); only the button plays.
            holder.play.setFocusable(false);
            row.addView(holder.play);
            row.setTag(holder);
            convertView = row;
        } else {
            // A recycled row already carries the holder set when it was built.
            holder = (ViewHolder) convertView.getTag();
        }
        // final lets the click listener capture the group bound now.
        final Group group = mGroupList.get(position);
        holder.name.setText(group.getGroupName());
        // Replaced on every bind so a recycled row does not play the group it showed before.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a press does nothing.
                if (mCallBack != null) {
                    mCallBack.onPlayGroup(group);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView play;
    }
}
