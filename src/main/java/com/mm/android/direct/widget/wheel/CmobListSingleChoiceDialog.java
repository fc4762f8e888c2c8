/*
 * Builds a themed dialog that shows a list of CommonSpinnerItem entries and reports a single tap.
 * The Builder collects the title, list and callback, and build() inflates cmob_list_dialog, fills
 * the ListView through CommonSpinnerAdapter and wires the click handler. setListData has to come
 * before build(), since both the adapter and the handler read that list. A tap calls the callback,
 * rewrites the checked flags on the caller's items, then dismisses the dialog.
 */
package com.mm.android.direct.widget.wheel;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerAdapter;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.g_CMOB_XU.R;

import java.util.ArrayList;

public class CmobListSingleChoiceDialog extends Dialog {
	private Context mContext;
	private TextView title;
	private ListView listView;
	private ArrayList<CommonSpinnerItem> list;
	public CmobListSingleChoiceDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static class Builder {
        private Context context;
        private String titleStr;
        private View contentView;
        private OnItemClicked itemClickCallback;
        private ArrayList<CommonSpinnerItem> list;
        
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setTitle(String titleStr) {
            this.titleStr = titleStr;
            return this;
        }

        public Builder setItemClickListener(OnItemClicked cb) {
            this.itemClickCallback = cb;
            return this;
        }
        public Builder setListData(ArrayList<CommonSpinnerItem> list) {
            this.list = list;
            return this;
        }
        public CmobListSingleChoiceDialog build() {
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            final CmobListSingleChoiceDialog dialog = new CmobListSingleChoiceDialog(context, R.style.Theme_dialog);
            View layout = mInflater.inflate(R.layout.cmob_list_dialog, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            TextView title = (TextView) layout.findViewById(android.support.v4.R.id.title);
            title.setText(this.titleStr);
            ListView listView = (ListView)layout.findViewById(R.id.listItem);
            CommonSpinnerAdapter adapter = new CommonSpinnerAdapter(list, false,context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(Builder.this.itemClickCallback != null){
						// The callback runs before the checked flags change, so it still sees the
						// previous selection on the items.
						Builder.this.itemClickCallback.onItemClied(list.get(position));
					}
					// only the item whose id matches the clicked position stays checked
					for (int i = 0; i < list.size(); i++) {
						// Example: with ids 0, 1, 2 and a tap at position 1, only id 1 stays
						// checked; if no item's id equals the position, every item ends unchecked.
						if (list.get(i).id == position) {
							list.get(i).setChecked(true);
						}else {
							list.get(i).setChecked(false);
						}
					}
					// Dismiss comes last, so the flags on the shared list objects are already
					// updated when the dialog closes.
					dialog.dismiss();
				}});
            return dialog;
        }
    }
	/**
	 * Receives the item at the tapped position of the list given to setListData.
	 */
	public interface OnItemClicked{
    	public void onItemClied(CommonSpinnerItem item);
    };

}
