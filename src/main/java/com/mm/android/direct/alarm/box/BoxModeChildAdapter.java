/*
 * Lists alarm parts for one alarm box mode, with each row showing the part's name and an on/off
 * switch. updateData sets the parts and the mode. Each switch starts from AlarmBoxHelper's answer
 * on whether the part is on in that mode, and a tap flips it and writes the new mode state back
 * into the part. getChilds returns that same list, carrying those edits.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.AlarmPart;

import java.util.ArrayList;

public class BoxModeChildAdapter extends BaseAdapter {
    /**
     * Null until updateData runs, so updateData must be called before the adapter is attached,
     * because getCount reads its size.
     */
    ArrayList<AlarmPart> mList;
    AlarmBoxHelper.AlarmBoxMode mMode;
    Context mContext;
    private LayoutInflater mInflater;

    public BoxModeChildAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list becomes an empty one. The list is kept, not copied, so switch taps change the
     * caller's parts.
     */
    public void updateData(ArrayList<AlarmPart> list, AlarmBoxHelper.AlarmBoxMode mode) {
        mList = list;
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mMode = mode;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView frontImage;
        TextView childName;
        ImageView swithcImage;
    }

    public ArrayList<AlarmPart> getChilds() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.device_item, null);

            holder.frontImage = (ImageView) convertView
                    .findViewById(R.id.device_icon);
            holder.childName = (TextView) convertView
                    .findViewById(R.id.device_item_desc);
            holder.swithcImage = (ImageView) convertView
                    .findViewById(R.id.device_arrow);
            // Runs only when a row is inflated; the cast needs the arrow view to sit inside a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.swithcImage.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.control_view_padding);
            holder.swithcImage.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.childName.setText(mList.get(pos).getName());

        holder.swithcImage.setImageResource(R.drawable.common_body_switch);
        holder.swithcImage.setSelected(AlarmBoxHelper.isAlarmPartEnableInMode(mMode, mList.get(pos)));

        holder.frontImage.setVisibility(View.GONE);

        // Set on every bind so that a reused row edits the part at its current position. The
        // switch's selected state is read after flipping and converted into the mode state for
        // this part.
        holder.swithcImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swithcImage.setSelected(!holder.swithcImage.isSelected());
                mList.get(pos).setModeState(AlarmBoxHelper.convertModeToNum(mMode, mList.get(pos), holder.swithcImage.isSelected()));
            }
        });
        return convertView;
    }
}
