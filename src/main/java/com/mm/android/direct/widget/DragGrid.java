/*
 * Extends a GridView so a long press lifts a cell and the user can drag it to a new slot, with the
 * other cells sliding out of the way, even onto other pages, and so delete clicks animate the
 * cells that follow the removed one. On ACTION_DOWN, the intercept hook installs a long-click
 * listener that enters edit mode, recomputes the grid geometry, hides the pressed cell and floats
 * a bitmap copy of it in a PopupWindow. Each later move repositions the popup in onDrag, which
 * flips pages after the finger stays near an edge, and in OnMove, which animates neighbours one
 * slot at a time and, when the last animation ends, calls DateAdapter.exchange. Up or cancel
 * dismisses the popup and reports cross-page drops. Drag state is shared through the static
 * Configure fields isEditMode, isMove, isChangingPage, curentPage and countPages.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

public class DragGrid extends GridView implements DateAdapter.IconClickListener
{
	/**
	 * True while a neighbour slide animation runs; onTouchEvent skips OnMove while it is set.
	 */
	private boolean isMoving = false;

	public interface DragGridListener
	{
		void OnItemChannge(int start, int end, int page);

		void onItemDelete(int deletePosition, int page);
		void moveToPager(int page);
		void OnItemLongClick(View view, final int position);
	}

	private DragGridListener mListener;

	/**
	 * Kept in step with setNumColumns because the row and column arithmetic below divides by it.
	 */
	private int nColumns = 2;

	/**
	 * Current list index of the dragged entry; it is updated after each exchange.
	 */
	private int startPosition;

	private int dropPosition;

	/**
	 * Slot the dragged entry has been animated to; dropPosition is the slot it is heading for.
	 */
	private int dragPosition;

	private int holdPosition;

	private int halfItemWidth;

	private int leftBottomPosition = -1;

	private int specialPosition = -1;

	/**
	 * Pages moved since the drag began, positive to the right; x values are shifted by this many
	 * screen widths.
	 */
	private int moveWindowCount = 0;

	/**
	 * Number of consecutive move events with the finger in an edge zone.
	 */
	private int stopCount = 0;

	private int itemTotalCount;

	private int nRows;

	private int Remainder;

	private int leftBtmItemY;
	private int specialItemY;

	private int mLastX;

	private int mLastY;

	private int xtox;
	private int ytoy;
	/**
	 * Screen position of the first visible cell, used as the origin for the popup coordinates.
	 */
	private int topX;
	private int topY;

	/**
	 * toString of the most recently started slide animation, so that only its end triggers
	 * follow-up work.
	 */
	private String LastAnimationID;
	private PopupWindow mPopupWindow;
	private ImageView dragImageView = null;

	private ViewGroup dragItemView = null;

	private boolean isCountXY = false;

	boolean flag = false;
	public void setLongFlag(boolean temp)
	{
		flag = temp;
	}

	public DragGrid(Context context)
	{
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDragGridListener(DragGridListener listener)
	{
		this.mListener = listener;
	}

	@Override
	public void setNumColumns(int nums)
	{
		super.setNumColumns(nums);
		nColumns = nums;
	}

	/**
	 * Captures the down coordinates and installs the long-click listener that starts a drag. It
	 * returns GridView's normal intercept result.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev)
	{
		// Read now: the event is recycled before the long press fires.
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		this.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(final AdapterView<?> parent,
			                               final View view, final int position, final long id)
			{
				final DateAdapter adapter = (DateAdapter) getAdapter();
				// Only a long press outside edit mode switches edit mode on and marks the cell
				// hidden. A long press made while already editing still starts a drag.
				if(!Configure.isEditMode)
				{
					Configure.isEditMode = true;
					adapter.setHideItem(position);
					adapter.notifyDataSetChanged();
					if(mListener != null)
					{
						mListener.OnItemLongClick(view,position);
					}
				}

				mLastX = x;
				mLastY = y;

				startPosition = dragPosition = dropPosition = position;

				if (dragPosition == AdapterView.INVALID_POSITION)
				{

				}

				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted.
				ViewGroup itemView = (ViewGroup) DragGrid.this.getChildAt(dragPosition - getFirstVisiblePosition());

				// Grid geometry is recomputed on every long press. With 8 items and 3
				// columns: nRows = 3, Remainder = 2, specialPosition = 5 (the cell above the empty
				// slot) and leftBottomPosition = 6.
				isCountXY = false;
				if (!isCountXY)
				{
					halfItemWidth = itemView.getWidth() / 2;
					itemTotalCount = DragGrid.this.getCount();
					nRows = (itemTotalCount / nColumns);
					Remainder = itemTotalCount % nColumns;
					nRows = (Remainder != 0 ? nRows + 1 : nRows);
					specialPosition = (itemTotalCount - 1) - Remainder;
					if (Remainder != 1)
					{
						// When Remainder is 1, leftBottomPosition keeps its value from any earlier
						// long press.
						leftBottomPosition = nColumns * (nRows - 1);
					}
					if (Remainder == 0 || nRows == 1)
					{
						specialPosition = -1;
					}
					isCountXY = true;
				}
				// Records the tops of the special and left-bottom cells so OnMove can tell when
				// the finger has gone half a cell below them into the empty area; -1 means the
				// cell is off screen or is the dragged cell.
				if (specialPosition != dragPosition && specialPosition != -1)
				{
					View itemview = DragGrid.this.getChildAt(specialPosition - getFirstVisiblePosition());
					if (itemview != null)
					{
						specialItemY = itemview.getTop();
					}
					else
					{
						specialItemY = -1;
					}
				}
				else
				{
					specialItemY = -1;
				}
				if (leftBottomPosition != dragPosition
				        && leftBottomPosition != -1)
				{
					View itemview = DragGrid.this
					        .getChildAt(leftBottomPosition - getFirstVisiblePosition());
					if (itemview != null)
					{
						leftBtmItemY = itemview.getTop();
					}
					else
					{
						leftBtmItemY = -1;
					}
				}
				else
				{
					leftBtmItemY = -1;
				}

				dragItemView = itemView;
				// The drawing cache is rebuilt so the floating copy shows the cell's current
				// content.
				itemView.destroyDrawingCache();
				itemView.setDrawingCacheEnabled(true);
				itemView.setDrawingCacheBackgroundColor(0);

				View firstView = DragGrid.this.getChildAt(0);
				itemView.setVisibility(View.INVISIBLE);
				final Bitmap bm = Bitmap.createBitmap(itemView
				        .getDrawingCache(true));
				startDrag(bm, x, y, view, firstView);

				hideDropItem();
				isMoving = false;
				// Returns false, so the long click is not reported as handled.
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}

	public void GetItemShadow(final int x, final int y)
	{

	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			return setOnItemLongClickListener(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev)
	{
		// Drag events are handled only while a floating copy exists.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION)
		{
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					if (!isCountXY)
					{
						xtox = x - mLastX;
						ytoy = y - mLastY;
						isCountXY = true;
					}
					onDrag(x, y);
					if(!isMoving)
						OnMove(x, y);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					stopDrag();
					onDrop(x, y);

					break;
				default:
					break;
			}
		}
		// Between startDrag and stopDrag, Configure.isMove is true, so the grid consumes the
		// events and does not scroll.
		return Configure.isMove ? true : super.onTouchEvent(ev);
	}

	private void startDrag(final Bitmap bm, final int x, final int y,
	                       final View v, final View firstView)
	{
		// Any earlier floating copy is dismissed first.
		stopDrag();
		final ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		iv.setBackgroundColor(0);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		dragImageView = iv;
		mPopupWindow = new PopupWindow(iv, LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		final Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		// The popup starts 5 px up and left of the pressed cell's on-screen rectangle; onDrag
		// subtracts the same 5.
		mPopupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, rect.left - 5, rect.top - 5);

		firstView.getGlobalVisibleRect(rect);
		topX = rect.left;
		topY = rect.top;

		Configure.isMove = true;
	}

	public void OnMove(final int x, final int y)
	{
		// The target is the cell under the finger. If there is no such cell, the target is the
		// last index, provided the drag began on the special or left-bottom cell and the finger is
		// half a cell below it. Cells are then slid one slot at a time toward the start.
		final int TempPosition = this.pointToPosition(x, y);
		int OffsetY;
		int LastOffset;
		if(specialItemY==-1){
			OffsetY=y-mLastY;
		}else{
			OffsetY=y-specialItemY-halfItemWidth;
		}
		if(leftBtmItemY==-1){
			LastOffset=y-mLastY;
		}else{
			LastOffset=y-leftBtmItemY-halfItemWidth;
		}
		if(TempPosition!=AdapterView.INVALID_POSITION && TempPosition!=dragPosition){	
			dropPosition=TempPosition;
		}else if(specialPosition!=-1&&dragPosition==specialPosition&&OffsetY>=halfItemWidth){
			dropPosition=itemTotalCount-1;
		}else if(leftBottomPosition!=-1&&dragPosition==leftBottomPosition&&LastOffset>=halfItemWidth){
			dropPosition=itemTotalCount-1;	
		}
		if(dragPosition!= startPosition){
			// Counting restarts from the entry's current list index, because earlier exchanges
			// have already moved the data.
			dragPosition= startPosition;
		}

		// Example with 2 columns, start 1 and drop 4: MoveNum is 3. Cell 2 changes row, so it
		// slides by (+1, -1). Cell 3 stays in the same row and slides by (-1, 0). Cell 4 changes
		// row and slides by (+1, -1).
		int MoveNum = dropPosition - dragPosition;

		if (dragPosition != startPosition && dragPosition == dropPosition)
		{
			MoveNum = 0;
		}

		if (MoveNum != 0)
		{
			int itemMoveNum = Math.abs(MoveNum);
			for (int i = 0; i < itemMoveNum; i++)
			{
				Animation go = null;
				final float Xoffset;
				final float Yoffset;
				if (MoveNum > 0)
				{
					holdPosition = dragPosition + 1;
					Xoffset = (dragPosition / nColumns == holdPosition
					        / nColumns ? -1 : (nColumns - 1));
					Yoffset = (dragPosition / nColumns == holdPosition
					        / nColumns ? 0 : -1);
				}
				else
				{
					holdPosition = dragPosition - 1;
					Xoffset = (dragPosition / nColumns == holdPosition
					        / nColumns ? 1 : -(nColumns - 1));
					Yoffset = (dragPosition / nColumns == holdPosition
					        / nColumns ? 0 : 1);
				}

				ViewGroup moveView = null;
				go = getMoveAnimation(Xoffset, Yoffset);
				// The neighbour's view is found by matching its entry name against each visible
				// child's text.
				final ViewSource viewSource = (ViewSource)this.getItemAtPosition(holdPosition);
				int len = this.getChildCount();
				for(int m = 0;m < len;m++)
				{
					View view = this.getChildAt(m);
					TextView tv = (TextView)view.findViewById(R.id.text);
					if(viewSource!=null&&viewSource.name.equals(tv.getText().toString()))
					{
						moveView = (ViewGroup)this.getChildAt(m);
						break;
					}
				}
				// If the neighbour is not on screen, no more cells are animated, and the item
				// goes to the slot the last animated cell left.
				if(moveView==null)
				{
					dropPosition = dragPosition;
					return;
				}
				moveView.startAnimation(go);
				dragPosition = holdPosition;

				// Only the last animation started is remembered. Its end (matched by toString)
				// triggers the single adapter exchange.
				LastAnimationID = go.toString();
				final DateAdapter adapter = (DateAdapter) getAdapter();
				go.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(final Animation animation)
					{
						isMoving = true;
					}

					@Override
					public void onAnimationRepeat(final Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(final Animation animation)
					{
						String animaionID = animation.toString();
						if (animaionID
						        .equalsIgnoreCase(LastAnimationID))
						{
							// Only the last slide of the batch performs the single list move;
							// startPosition then follows the entry to its new index.
							adapter.exchange(startPosition,
							dropPosition);
							startPosition = dropPosition;
							isMoving = false;
						}
					}
				});
			}
		}
	}

	/**
	 * Lets the held cell show again. If the drag crossed pages, it reports the cell under the
	 * finger on the new page, with x moved back by whole screen widths. For example, with 1 page
	 * and a width of 720, x = 900 is tested at 180.
	 */
	private void onDrop(final int x, final int y)
	{
		final DateAdapter adapter = (DateAdapter) getAdapter();
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();// 必须通知更新界面
		if(moveWindowCount!=0&&mListener!=null){
			final int tempPosition = pointToPosition(x-moveWindowCount*Configure.screenWidth,y);
			if (tempPosition != AdapterView.INVALID_POSITION)
			{
				mListener.OnItemChannge(dragPosition, tempPosition, moveWindowCount);
			}
		}
		moveWindowCount=0;
	}

	private void onDrag(final int x, final int y)
	{
		if (dragImageView != null)
		{
			// Popup x is the finger movement minus the first-move offset, plus the cell's left
			// edge and the grid origin, minus the 5 px from startDrag and the page shift.
			final int moveX = (x - mLastX) - xtox
			        + dragItemView.getLeft() + topX - 5-moveWindowCount*Configure.screenWidth;

			final int moveY = (y - mLastY) - ytoy
			        + dragItemView.getTop() + topY
			        + 20;
			mPopupWindow.update(moveX, moveY, -1, -1);
			final int len = dragImageView.getWidth() / 2;
			// Edge zones are half the floating image's width inside either side of the current
			// page, with x measured from the page where the drag began.
			final boolean right = (x >= (((moveWindowCount + 1) * Configure.screenWidth) - len));
			final boolean left = (x - len <= moveWindowCount * Configure.screenWidth);
			// While a page change is in progress, or while the finger is away from both edges, the
			// counter stays at zero.
			if(!right&&!left||Configure.isChangingPage){
				stopCount=0;
			}else{
				stopCount++;
			}
			// Eleven consecutive edge moves turn the page, within the range 0 to countPages - 1.
			if (stopCount > 10)
			{
				stopCount = 0;
				if (right && Configure.curentPage < Configure.countPages - 1)
				{
					Configure.isChangingPage = true;
					if (mListener != null)
					{
						// The page index and moveWindowCount change only when a listener exists to
						// show the new page.
						Configure.curentPage++;
						mListener.moveToPager(Configure.curentPage);
						moveWindowCount++;
					}
				}
				else if (left && Configure.curentPage > 0)
				{
					Configure.isChangingPage = true;
					if (mListener != null)
					{
						Configure.curentPage--;
						mListener.moveToPager(Configure.curentPage);
						moveWindowCount--;
					}
				}
			}
		}
	}

	private void stopDrag()
	{
		if (dragImageView != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
			dragImageView = null;
		}

		Configure.isMove = false;
	}

	private void hideDropItem()
	{
		((DateAdapter) getAdapter()).showDropItem(false);
	}

	/**
	 * The offsets are in units of the cell's own size, so (1, -1) moves one column right and one
	 * row up. fillAfter keeps the cell there until the adapter redraws.
	 */
	public Animation getMoveAnimation(float x, float y)
	{
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	    		  Animation.RELATIVE_TO_SELF, x,
	    		Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, y);
		go.setFillAfter(true);
		go.setDuration(300);
	    return go;
	}

	@Override
	public void onClick(View view, int position) {
		final int index = position;
		itemTotalCount = DragGrid.this.getCount();
		int itemMoveNum = itemTotalCount - (position + 1);
		if(itemMoveNum!=0){
			dragPosition = position;
			for(int i = 0; i < itemMoveNum; i++){
				holdPosition = dragPosition+1;
				float Xoffset=(holdPosition%nColumns !=0 ? -1 : (nColumns-1));
				float Yoffset=(holdPosition%nColumns != 0 ? 0 : -1);
				ViewGroup moveView = null;
				Animation goAnimation=getMoveAnimation(Xoffset, Yoffset);
				final ViewSource viewSource = (ViewSource)this.getItemAtPosition(holdPosition);
				int len = this.getChildCount();
				for(int m = 0;m < len;m++)
				{
					View view1 = this.getChildAt(m);
					TextView tv = (TextView)view1.findViewById(R.id.text);
					if(viewSource!=null&&viewSource.name.equals(tv.getText().toString()))
					{
						moveView = (ViewGroup)this.getChildAt(m);
						break;
					}
				}
				if(moveView==null)
				{
					// If the first neighbour is off screen, the delete is reported here. If a
					// later one is off screen, the report is left to the end of the animation
					// already started.
					if(i == 0 && mListener != null)
					{
						mListener.onItemDelete(index,moveWindowCount);
					}
					return;
				}
				moveView.startAnimation(goAnimation);
				dragPosition = holdPosition;
				LastAnimationID = goAnimation.toString();
				goAnimation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(final Animation animation)
					{
						isMoving = true;
					}

					@Override
					public void onAnimationRepeat(final Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(final Animation animation)
					{
						String animaionID = animation.toString();
						if (animaionID
						        .equalsIgnoreCase(LastAnimationID))
						{
							if(mListener != null)
							{
								mListener.onItemDelete(index,moveWindowCount);
							}
							isMoving = false;
						}
					}
				});
			}

		}
		else{
			if(mListener != null)
			{
				mListener.onItemDelete(index,moveWindowCount);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The adapter must be a DateAdapter; the grid registers itself to receive its delete
		// clicks.
		DateAdapter da = (DateAdapter)adapter;
		da.setListener(this);
	}
}
