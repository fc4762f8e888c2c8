/*
 * Supplies the cells of a drag-and-drop grid from a list of ViewSource entries, each with a name,
 * an icon sized from the screen width, and a delete badge. The delete badge shows only in edit
 * mode, and only for entries that are not marked default. The grid calls setHideItem when a long
 * press starts a drag, exchange to move the dragged entry within the list, and showDropItem to
 * decide whether the held cell stays hidden while redrawing. Clicks on a delete badge pass the
 * cell's position to the registered IconClickListener.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

import java.util.List;

public class DateAdapter extends BaseAdapter
{
	public interface IconClickListener
	{

		/**
		 * 
		 * @param view 背景View
		 * @param position 临时变量，区别删除按钮View
		 */
		public void onClick(View view, int position);
	}

	/**
	 * Receives delete-badge clicks; DragGrid.setAdapter registers the grid itself here.
	 */
	private IconClickListener mListener;

	private Context mContext;

	private List<ViewSource> mSourceData;

	/**
	 * Index of the cell drawn invisible during a drag; -1 after clearEditMode, so that no cell
	 * matches.
	 */
	private int	holdPosition;

	private boolean isChanged = false;

	/**
	 * When true, the held cell is drawn normally again; the grid sets it after a drop.
	 */
	private boolean ShowItem = false;

	public DateAdapter(Context context, List<ViewSource> data)
	{
		mContext = context;
		mSourceData = data;
	}

	public void setListener(IconClickListener listener)
	{
		mListener = listener;
	}
	/**
	 * 
	 * @return 返回数据项数
	 */
	public int getCount()
	{ 
		// A null list yields an empty grid rather than failing.
		return mSourceData == null ? 0 : mSourceData.size();
	}

	public Object getItem(final int position)
	{
		return mSourceData.get(position);
	}

	public long getItemId(final int position)
	{
		return position;
	}

	/**
	 * 
	 * 重置拖动变量
	 */
	public void clearEditMode()
	{
		holdPosition = -1;
	}

	/**
	 * 
	 * @param startPosition 拖动的图标下标
	 * @param endPosition 拖动到的图标下标
	 */
	public void exchange(int startPosition, int endPosition)
	{
		System.out.println(startPosition+"--"+endPosition);
		holdPosition = endPosition;
		Object dragItem = getItem(startPosition);
		System.out.println(startPosition+"========"+endPosition);
		Log.d("ON", "startPostion ==== "+startPosition);
		Log.d("ON", "endPosition ==== "+endPosition);
		// Both indices must be valid positions, and the insert happens before the removal. Example
		// with [A,B,C,D], start 1 and end 3: adding B at 4 gives [A,B,C,D,B], and removing index 1
		// gives [A,C,D,B]. With start 3 and end 1: adding D at 1 gives [A,D,B,C,D], and removing
		// index 4 gives [A,D,B,C].
		if (startPosition < endPosition)
		{
			mSourceData.add(endPosition + 1, (ViewSource) dragItem);
			mSourceData.remove(startPosition);
		}
		else
		{
			mSourceData.add(endPosition, (ViewSource) dragItem);
			mSourceData.remove(startPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	public void showDropItem(boolean showItem)
	{
		ShowItem = showItem;
	}

	/**
	 * 
	 * @param position 拖动的图标下标
	 */
	public void setHideItem(final int position)
	{
		isChanged = true;
		holdPosition = position;
	}

	public View getView(int position, final View convertView,
	                    final ViewGroup parent)
	{
		final int index = position;
		// A new view is inflated on every call, so the listener and visibility set below always
		// start from the layout's defaults.
		View view = LayoutInflater.from(mContext).inflate(
		        R.layout.drag_item, null);
		TextView textView = (TextView) view.findViewById(android.support.v4.R.id.text);
		textView.setTextColor(Color.rgb(94, 93, 91));
		textView.setText(mSourceData.get(position).name);
		ImageView iv = (ImageView) view.findViewById(android.support.v4.R.id.icon);

		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

		// The icon is a square of (screenWidth - 60) / 2. For example, 720 gives 330, and the text
		// padding below is 330*11/100 = 36.
		para.width = (Configure.screenWidth-60)/2;
		para.height = (Configure.screenWidth-60)/2;

		int bottom = para.width*11/100;
		textView.setPadding(0, 0, 0, bottom);
		iv.setLayoutParams(para);

		iv.setImageResource(mSourceData.get(position).resId);
		ImageView ivDelete = (ImageView)view.findViewById(R.id.delete);
		ivDelete.setImageResource(R.drawable.main_delete);

		boolean isDefaultChannel = mSourceData.get(position).bDefault;
		// 如果处于编辑模式并且该Channel不是默认的Channel，显示删除按钮，否则不显示
		if(Configure.isEditMode && !isDefaultChannel)
		{
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(mListener != null)
					{
						// index is captured per cell, so each badge reports its own position.
						mListener.onClick(v,index);
					}
				}
			});
		}
		else
		{
			ivDelete.setVisibility(View.INVISIBLE);
		}

		// Hides the cell at holdPosition only once a drag has begun and before the drop has asked
		// to show it.
		if (isChanged && (position == holdPosition) && !ShowItem)
		{
			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
