/*
 * Backs the select screen's ListView with one row per top-level PushNode, reusing the device_item
 * row layout. Each row shows the node title and, in the status field, the titles of its checked
 * children, with the icon hidden and the arrow shown. The adapter keeps the caller's list by
 * reference, so flag changes made on the nodes appear after notifyDataSetChanged without building
 * a new adapter.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

import java.util.ArrayList;

public class PushSelectAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private ArrayList<PushNode> mPushParents;
    
    public PushSelectAdapter(Context context, ArrayList<PushNode> arrayList){
        mInflater =LayoutInflater.from(context);
        mPushParents =arrayList;
    }
    
    /**
     * Reads the list stored under PushSelectActivity.DATA. If that key is absent the list is null
     * and getCount reports zero rows.
     */
    public PushSelectAdapter(Bundle bundle,Context context){
        mPushParents = (ArrayList<PushNode>) bundle.getSerializable(PushSelectActivity.DATA);
        mInflater =LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return mPushParents ==null?0:mPushParents.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder =null;
        // Views are looked up once per inflated row and cached in its tag, so recycled rows skip
        // findViewById.
        if(convertView ==null){
            convertView =mInflater.inflate(R.layout.device_item, null);
            viewHolder =new ViewHolder();
            viewHolder.icon =(ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.name =(TextView) convertView.findViewById(R.id.device_item_desc);
            viewHolder.state =(TextView) convertView.findViewById(R.id.device_state);
            viewHolder.arrowIcon =(ImageView) convertView.findViewById(R.id.device_arrow);
            convertView.setTag(viewHolder);
            
        }else{
            viewHolder =(ViewHolder) convertView.getTag();
        }
        PushNode pushBean  =(PushNode)mPushParents.get(position);
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.state.setVisibility(View.VISIBLE);
        // Cleared on every bind because a recycled row may still show the previous row's channel
        // text.
        viewHolder.state.setText("");
        viewHolder.arrowIcon.setVisibility(View.VISIBLE); 
        viewHolder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
        viewHolder.name.setText(pushBean.getTitle());

        ArrayList<String> channelNames =  new ArrayList<String>();
        for(PushNode pushNode :pushBean.getPushItems()){
        	if(pushNode.isChecked()){
        	    channelNames.add(pushNode.getTitle());
        	}
        }
        
        // Joins checked titles with two spaces and stops before adding a separator after the last
        // one. Checked titles "A" and "B" give "A  B"; with none checked, the status stays empty.
        if(channelNames.size()>0){
        	StringBuffer stringBuffer =new StringBuffer();
        	for(int i=0;i<channelNames.size();i++){
        		stringBuffer.append(channelNames.get(i));
        		if(i==channelNames.size() -1){
        		    break;
        		}
        		stringBuffer.append("  ");
        	}
        	viewHolder.state.setText(stringBuffer.toString());
        }
        return convertView;
    }

    @Override
    public PushNode getItem(int position) {
        return mPushParents.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        // The position doubles as the id, since rows carry no id of their own.
        return position;
    }
    
    class ViewHolder{
        ImageView icon;
        TextView name;
        TextView state;
        ImageView arrowIcon;
    }

}
