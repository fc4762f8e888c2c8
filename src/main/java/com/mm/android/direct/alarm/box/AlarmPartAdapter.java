/*
 * Binds a list of alarm parts into a RecyclerView, one cell per part, laid out as a grid or as a
 * list. setData copies the caller's parts into the adapter's own list and redraws. setMode picks
 * which layout onCreateViewHolder inflates. onBindViewHolder turns each part's type and its
 * enable, state and power flags into an icon and its selected state, an online or offline label in
 * one of two colors, and low-power or offline tags. A tap on a cell hands that cell's part to the
 * listener, if one is set.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.AlarmPart;

import java.util.ArrayList;
import java.util.List;

class AlarmPartAdapter extends RecyclerView.Adapter<AlarmPartAdapter.AlarmPartHolder> {

    /**
     * Receives the part bound to the tapped cell; the adapter calls it only while a listener is
     * set.
     */
    public interface OnItemClickListener {
        void onItemClick(AlarmPart part);
    }

    /**
     * Owned by the adapter: setData refills it rather than keeping the caller's list, so later
     * edits to the caller's list are not shown until setData runs again.
     */
    private List<AlarmPart> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Resources mResources;
    private OnItemClickListener mListener;
    /**
     * 0 selects the grid cell layout and any other value selects the list layout; it is read only
     * in onCreateViewHolder.
     */
    private int mMode = 0;

    private Context mContext;

    public AlarmPartAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The list must not be null, since addAll on null throws. Clearing before adding means passing
     * the same parts twice gives no duplicates, and notifyDataSetChanged rebinds every visible
     * cell.
     */
    public void setData(List<AlarmPart> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does not notify anything: only holders created after this call use the new layout, and cells
     * already created keep the old one.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(AlarmPartHolder holder, int position) {
        // Final so that the click listener below captures the part bound at this moment.
        final AlarmPart part = mData.get(position);
        // Each view is checked for null because findViewById gives null when the inflated layout
        // lacks that id, so either layout may leave out any of them.
        if (holder.stateImg != null) {
            // part types: 5 siren, 3 remote control, 7 panic button, 8 smart lock, 9 zone,
            // 4 door contact, 6 infrared, anything else PIR
            if (part.getPartType() == 5) {
                holder.stateImg.setImageResource(R.drawable.alarm_body_siren);
                if (part.isEnable()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            } else if (part.getPartType() == 3) {
                holder.stateImg.setImageResource(R.drawable.alarm_body_control);
                if (part.isEnable()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            } else if (part.getPartType() == 7) {
                holder.stateImg.setImageResource(R.drawable.alarm_body_panicbtn_selector);
                if (part.isEnable()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            } else if (part.getPartType() == 8) {
                // Smart locks, like door contacts, infrared and PIR parts below, are selected only
                // when enabled and getState is true; siren, remote, panic button and zone need
                // only the enable flag. Example: an enabled lock whose state is false shows
                // unselected.
                holder.stateImg.setImageResource(R.drawable.alarm_body_smartlock);
                if (part.isEnable() && part.getState()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            } else if (part.getPartType() == 9) {
                holder.stateImg.setImageResource(R.drawable.alarm_body_zone);
                if (part.isEnable()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            } else {
                if (part.getPartType() == 4) {
                    holder.stateImg.setImageResource(R.drawable.alarm_body_door);
                } else if (part.getPartType() == 6) {
                    holder.stateImg.setImageResource(R.drawable.alarm_body_infra_red);
                } else {
                    holder.stateImg.setImageResource(R.drawable.alarm_body_pir);
                }
                if (part.isEnable() && part.getState()) {
                    holder.stateImg.setSelected(true);
                } else {
                    holder.stateImg.setSelected(false);
                }
            }
        }
        if (holder.locationText != null) {
            holder.locationText.setText(part.getName());
        }
        if (holder.defendText != null) {
            // Siren, remote and panic button read online whenever enabled; every other type, zones
            // and smart locks included, also needs getState. So an enabled zone with state false
            // shows a selected icon but the offline label.
            if (part.getPartType() == 5) {
                if (part.isEnable()) {
                    // Text and color are both set in every branch because holders are reused, and
                    // a recycled cell would otherwise keep the previous part's color.
                    holder.defendText.setText(mResources.getString(R.string.part_state_online));
                    holder.defendText.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    holder.defendText.setText(mResources.getString(R.string.part_state_offline));
                    holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
                }
            } else if (part.getPartType() == 3) {
                if (part.isEnable()) {
                    holder.defendText.setText(mResources.getString(R.string.part_state_online));
                    holder.defendText.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    holder.defendText.setText(mResources.getString(R.string.part_state_offline));
                    holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
                }
            } else if (part.getPartType() == 7) {
                if (part.isEnable()) {
                    holder.defendText.setText(mResources.getString(R.string.part_state_online));
                    holder.defendText.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    holder.defendText.setText(mResources.getString(R.string.part_state_offline));
                    holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
                }
            } else if (part.isEnable() && part.getState()) {
                holder.defendText.setText(mResources.getString(R.string.part_state_online));
                holder.defendText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.defendText.setText(mResources.getString(R.string.part_state_offline));
                holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
            }
        }
        if (holder.stateTagImg != null) {
            // Enabled parts show the low-power tag only when getPowerState is true; disabled parts
            // show the offline tag, except zones (type 9), which show no tag.
            if (part.isEnable()) {
                if (part.getPowerState()) {
                    // The icon is set in each visible branch because a recycled holder may still
                    // carry the other tag image.
                    holder.stateTagImg.setImageResource(R.drawable.alarmlist_body_lowpower);
                    holder.stateTagImg.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the tag's space in the layout, while the second tag view
                    // below uses GONE and collapses it.
                    holder.stateTagImg.setVisibility(View.INVISIBLE);
                }
            } else {
                if (part.getPartType() == 9) {
                    holder.stateTagImg.setVisibility(View.INVISIBLE);
                } else {
                    holder.stateTagImg.setImageResource(R.drawable.alarmlist_body_offline);
                    holder.stateTagImg.setVisibility(View.VISIBLE);
                }
            }
        }
        if (holder.stateTagImg1 != null) {
            if (part.isEnable()) {
                if (part.getPowerState()) {
                    holder.stateTagImg1.setImageResource(R.drawable.alarmlist_body_lowpower);
                    holder.stateTagImg1.setVisibility(View.VISIBLE);
                } else {
                    holder.stateTagImg1.setVisibility(View.GONE);
                }
            } else {
                if (part.getPartType() == 9) {
                    holder.stateTagImg1.setVisibility(View.GONE);
                } else {
                    holder.stateTagImg1.setImageResource(R.drawable.alarmlist_body_offline);
                    holder.stateTagImg1.setVisibility(View.VISIBLE);
                }
            }
        }
        // A new listener on each bind replaces the one left from the holder's previous part.
        // mListener is read at tap time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(part);
                }
            }
        });
    }

    @Override
    public AlarmPartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = null;
        if (mMode == 0) {
            item = mInflater.inflate(R.layout.alarm_gridview_item, parent, false);
        } else {
            item = mInflater.inflate(R.layout.alarm_listview_item, parent, false);
        }
        AlarmPartHolder holder = new AlarmPartHolder(item);
        return holder;
    }

    class AlarmPartHolder extends RecyclerView.ViewHolder {
        ImageView stateImg;
        TextView locationText;
        TextView defendText;
        ImageView stateTagImg;
        ImageView stateTagImg1;

        public AlarmPartHolder(View itemView) {
            super(itemView);
            stateImg = (ImageView) itemView.findViewById(R.id.state_img);
            locationText = (TextView) itemView.findViewById(R.id.location_text);
            defendText = (TextView) itemView.findViewById(R.id.defend_text);
            stateTagImg = (ImageView) itemView.findViewById(R.id.state_tagimg);
            stateTagImg1 = (ImageView) itemView.findViewById(R.id.state_tagimg1);
        }
    }
}
