/*
 * Shows a grid of the .jpg snapshots found under the app's snapshot folder and lets the user
 * select several of them to delete or share. getFilePath fills mPhotoFilePath when the fragment is
 * created and on every resume. ImageAdapter draws each cell from that list, creates a cached
 * thumbnail under .thumb/ the first time a cell is shown, and toggles entries in mChooseFileList
 * while check mode is on. setEditable switches check mode on or off, shows or hides the bottom
 * popup menu, and reports the selection state to subclasses through the abstract notify hooks.
 * selectAll, deleteFiles and shareImage all act on mChooseFileList, and subclasses supply the menu
 * view through initBottomView.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public abstract class BaseImageFragment extends BaseFragment implements
		CCTVMainActivity.OnKeyDownListener {
	private final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Root folder that is scanned for photos; getView strips exactly this prefix when it maps a
	 * photo to its thumbnail path, so the trailing '/' matters.
	 */
	private String IMAGEPATH = SDCardUtil.getAppSDCardPath() + "snapshot/";
	/**
	 * Lies inside IMAGEPATH, but its name starts with '.', so the getFilePath filter skips it and
	 * thumbnails never show up as photos.
	 */
	private String THUMBPATH = SDCardUtil.getAppSDCardPath()
			+ "snapshot/.thumb/";
	private GridView mPhotoGrid;
	/**
	 * Photo paths sorted in descending order; a grid position is an index into this list, and
	 * getCount returns 0 once onDestroy has set it to null.
	 */
	private ArrayList<String> mPhotoFilePath = new ArrayList<String>();
	/**
	 * Selected paths with no duplicates, because every add is guarded by contains; the list is
	 * created in onCreateView, so the selection methods need the view to exist first.
	 */
	private ArrayList<String> mChooseFileList;
	private BitmapFactory.Options mOptions;
	/**
	 * Holds the last thumbnail bitmap that was decoded, so onDestroy can recycle it.
	 */
	private Bitmap mBitmap;
	/**
	 * Thumbnail size in pixels, computed by getImageSize and used by getView when it creates new
	 * thumbnails.
	 */
	private int mWidth, mHeight;
	private boolean mIsCheckMode = false;
	private View mCloudLayout;
	private ImageAdapter mAdapter;
	private boolean mIsPortrait;
	private Activity mActivity;
	private ProgressDialog mProgressDialog = null;
	private PopupWindow mPopupWindow;
	private TextView backgroundView;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Hands this fragment to the host activity, which lets that activity reach onKeyDown.
		if (mActivity instanceof CCTVMainActivity) {
			((CCTVMainActivity) mActivity).setFlagment(this);
		} else if (mActivity instanceof DoorActivity) {
			((DoorActivity) mActivity).setCurFragment(this);
		}

		// Scans before the view exists so that onCreateView can choose between the grid and the
		// empty background.
		getFilePath(this.IMAGEPATH);
		getImageSize();
	}

	protected abstract String getFilePath();

	/**
	 * Every caller passes true when at least one photo is still unselected.
	 */
	protected abstract void notifySeleteAll(boolean isOne);

	protected abstract void notifyEditMode(boolean mode);

	/**
	 * Receives true when at least one photo is selected.
	 */
	protected abstract void notifyBottomMenuEnable(boolean isSelected);

	/**
	 * Called once from initPopupWindow; the returned view becomes the content of the bottom popup.
	 */
	protected abstract View initBottomView();

	protected abstract boolean getCloudDiskEnable();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ImageActivity returns result code 1 together with an updated "paths" list, which
		// replaces the whole list; any other result code leaves the list unchanged, and
		// requestCode is not checked.
		if (1 == resultCode) {
			mPhotoFilePath = data.getStringArrayListExtra("paths");
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onDestroy() {
		if (mActivity instanceof CCTVMainActivity) {
			((CCTVMainActivity) mActivity).setFlagment(null);
		}
		if (null != mPhotoFilePath) {
			mPhotoFilePath.clear();
			mPhotoFilePath = null;
		}

		if (null != mChooseFileList) {
			mChooseFileList.clear();
			mChooseFileList = null;
		}

		if (null != mAdapter) {
			mAdapter = null;
		}

		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		dismissDialog();

		super.onDestroy();
	}

	/**
	 * While in check mode, any key leaves check mode, clears the selection and returns false;
	 * outside check mode it returns true and does nothing else.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent KeyEvent) {
		if (mIsCheckMode) {
			setEditable(false);
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the thumbnail size and column count after rotation; thumbnail files that
		// already exist keep their old size, because getView only creates missing ones.
		getImageSize();
		setGridNum();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and reused, so the grid, adapter and popup are set up a
		// single time.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.localfile_photo_grid,
					container, false);
			UIUtility.createFilePath(null, THUMBPATH);

			backgroundView = (TextView) rootView
					.findViewById(R.id.photo_grid_background);

			mChooseFileList = new ArrayList<String>();

			mOptions = new BitmapFactory.Options();
			// mOptions is shared by every cell; getView sets the sample size for each new
			// thumbnail.
			mOptions.inSampleSize = 5;
			mPhotoGrid = (GridView) rootView.findViewById(R.id.photo_grid);
			if (mPhotoFilePath.isEmpty()) {
				backgroundView.setVisibility(View.VISIBLE);
				mPhotoGrid.setVisibility(View.GONE);
			} else {
				backgroundView.setVisibility(View.GONE);
				mPhotoGrid.setVisibility(View.VISIBLE);
			}
			mAdapter = new ImageAdapter(mActivity);
			mPhotoGrid.setAdapter(mAdapter);
			mPhotoGrid.setOnItemClickListener(mAdapter);
			mPhotoGrid.setOnItemLongClickListener(mAdapter);
			setGridNum();
			// Hidden here; initPopupWindow later sets its layout params.
			mCloudLayout = rootView.findViewById(R.id.login_cloud_disk_ll);
			mCloudLayout.setVisibility(View.GONE);

			TextView loginCloudDisk = (TextView) rootView
					.findViewById(R.id.login_cloud_disk);
			loginCloudDisk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							CloudDiskLoginActivity.class);
					startActivity(intent);
				}
			});
			// Needs mChooseFileList and mCloudLayout to be set first, so it must stay last in this
			// block.
			initPopupWindow();
		}

		// Detaches the reused view from its previous container, because a view can have only one
		// parent.
		ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
		if (rootViewParent != null) {
			rootViewParent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Example: on a 1080x1920 portrait screen, mWidth = (1080-48)/2 = 516 and mHeight = 496; on a
	 * 1920x1080 landscape screen, mWidth = (1920-48)/3 = 624 and mHeight = 604.
	 */
	private void getImageSize() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		mIsPortrait = width <= height;

		mWidth = (width - 48) / (mIsPortrait ? 2 : 3);
		mHeight = mWidth - 20;
	}

	private void setGridNum() {
		mPhotoGrid.setNumColumns(mIsPortrait ? 4 : 6);
		mPhotoGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

	}

	/**
	 * Turning check mode on shows the popup at the bottom and raises the grid's bottom margin by
	 * the menu height so the popup does not cover the last row; turning it off hides the popup,
	 * clears the selection and resets the margin to 0. A long-press adds its item before calling
	 * this method, so that item stays selected.
	 */
	void setEditable(boolean mode) {
		if (true == mode) {
			mIsCheckMode = true;
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(mPhotoGrid, Gravity.BOTTOM, 0, 0);
			}
			LayoutParams rp = (LayoutParams) mPhotoGrid.getLayoutParams();
			rp.bottomMargin = mActivity.getResources().getDimensionPixelOffset(
					R.dimen.local_file_menu_height);
			mPhotoGrid.setLayoutParams(rp);
		} else {
			mIsCheckMode = false;
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mChooseFileList.clear();
			LayoutParams rp = (LayoutParams) mPhotoGrid.getLayoutParams();
			rp.bottomMargin = 0;
			mPhotoGrid.setLayoutParams(rp);
		}
		mAdapter.notifyDataSetChanged();
		notifyEditMode(mode);
		notifyBottomMenuEnable(!mChooseFileList.isEmpty());
		notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
	}

	private void dismissDialog() {
		// mProgressDialog is only set to null when it is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onResume() {
		// Rescanning picks up snapshots that were added or removed while the fragment was away;
		// backgroundView exists because onCreateView runs before onResume.
		getFilePath(IMAGEPATH);
		if (mPhotoFilePath.isEmpty()) {
			backgroundView.setVisibility(View.VISIBLE);
			mPhotoGrid.setVisibility(View.GONE);
		} else {
			backgroundView.setVisibility(View.GONE);
			mPhotoGrid.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void initPopupWindow() {
		View root = mActivity.getLayoutInflater().inflate(
				R.layout.localfile_manage_menu, null);
		root.findViewById(R.id.localfile_manage_export).setVisibility(View.GONE);
		int height = mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
		// The popup height is the same dimension that setEditable uses as the grid's bottom
		// margin.
		mPopupWindow = new PopupWindow(initBottomView(),LayoutParams.MATCH_PARENT, height);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// Pins the cloud-disk bar to the bottom, with the same height as the menu.
		LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCloudLayout.setLayoutParams(rp);

		notifyBottomMenuEnable(!mChooseFileList.isEmpty());
	}

	protected void onEditClick() {
		if (!mIsCheckMode) {
			setEditable(true);
		} else {
			setEditable(false);
		}
	}

	/**
	 * If every photo is selected, this clears the selection; otherwise it adds the missing paths.
	 * Example: with 5 photos and 2 selected, it adds 3, the selection size becomes 5, and
	 * notifySeleteAll receives false.
	 */
	protected void selectAll() {
		if (mChooseFileList.size() == mPhotoFilePath.size()) {
			mChooseFileList.clear();
		} else {
			for (String temp : mPhotoFilePath) {
				if (!mChooseFileList.contains(temp)) {
					mChooseFileList.add(temp);
				}
			}
		}
		notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
		notifyBottomMenuEnable(!mChooseFileList.isEmpty());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation first; on OK it shows a progress dialog that cannot be cancelled and
	 * deletes the files on a worker thread, then updates the list on the UI thread.
	 */
	protected void deleteFiles() {
		CmobDialog deleteDialg = new CmobDialog(getContext(),
				new CmobDialog.OnOkClickListener() {

					@Override
					public void OnOkClicked() {
						mProgressDialog = ProgressDialog.show(mActivity,
								mActivity.getString(R.string.common_msg_wait),
								mActivity
										.getString(R.string.common_msg_connecting));
						mProgressDialog.setCancelable(false);

						new Thread() {
							public void run() {
								// Only chosen paths that still exist on disk are removed from the
								// list, one entry each, on the UI thread after the files are
								// deleted. Other paths stay in the list.
								final ArrayList<String> removed = new ArrayList<String>();
								for (int i = 0; i < mChooseFileList.size(); i++) {
									File file = new File(mChooseFileList.get(i));
									if (file.exists()) {
										removed.add(mChooseFileList.get(i));
										file.delete();
									}
								}
								// The UI update must run on the UI thread, because it changes the
								// adapter data and view visibility.
								Activity a = mActivity;
								a.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										for (String p : removed) {
											mPhotoFilePath.remove(p);
										}
										mChooseFileList.clear();
										notifyBottomMenuEnable(!mChooseFileList
												.isEmpty());
										mAdapter.notifyDataSetChanged();
										mPhotoGrid.invalidate();
										mPhotoGrid.postInvalidate();
										if (mPhotoFilePath.isEmpty()) {
											backgroundView
													.setVisibility(View.VISIBLE);
											mPhotoGrid
													.setVisibility(View.GONE);
										} else {
											backgroundView
													.setVisibility(View.GONE);
											mPhotoGrid
													.setVisibility(View.VISIBLE);
										}
									}
								});
								dismissDialog();
							};
						}.start();
					}

					@Override
					public void OnCancelClicked() {

					}
				});
		deleteDialg.setTitle(R.string.common_msg_title);
		deleteDialg.setContent(R.string.common_msg_del_confirm);
		deleteDialg.setDialogWithTwoBtn();
		deleteDialg.show();
	}

	protected void shareImage() {
		ArrayList<Uri> uriList = new ArrayList<Uri>();

		if (Build.VERSION.SDK_INT >= 24) {
			for (int i = 0; i < mChooseFileList.size(); i++) {
				File videoOutputFile = new File(mChooseFileList.get(i));
				Uri vidoeOutputUri = FileProvider.getUriForFile(getActivity(),
						getActivity().getPackageName() + ".fileprovider",
						videoOutputFile);
				uriList.add(vidoeOutputUri);
			}
		} else {
			for (int i = 0; i < mChooseFileList.size(); i++) {
				Uri uri1 = Uri.parse("file://" + mChooseFileList.get(i));
				uriList.add(uri1);
			}

		}

		// A single URI goes out with ACTION_SEND; zero or several URIs use ACTION_SEND_MULTIPLE
		// with a list.
		if (uriList.size() == 1) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
			startActivity(Intent.createChooser(shareIntent, "Share"));

		} else {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("image/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					uriList);
			startActivity(Intent.createChooser(shareIntent, "Share"));
		}
	}

	/**
	 * Lists the .jpg files under path and its folders (alarmbox/, door/), skipping hidden ones such
	 * as .thumb/. If listFiles returns null (missing path or not a directory), the list is left
	 * unchanged. Results are sorted in descending string order of the full path.
	 */
	private void getFilePath(String path) {
		// A null path does nothing.
		if (null != path) {
			File root = new File(path);
			File[] files = root.listFiles(new FileFilter() {
				public boolean accept(File file) {
					String fileName = file.getName().toLowerCase(Locale.US);
					return file.isDirectory() ? !fileName.startsWith(".") : fileName.endsWith(".jpg");
				}
			});
			if (null != files) {
				// The list is cleared only for the top-level call, so recursive calls for
				// subfolders append to it.
				if (path.equals(IMAGEPATH)) {
					mPhotoFilePath.clear();
				}
				for (File file : files) {
					if (file.isDirectory()) {
						// Each recursive call sorts the whole list again; the final sort in the
						// top-level call orders all entries.
						getFilePath(file.getPath());
					} else {
						mPhotoFilePath.add(file.getPath());
					}
				}
				// Example: "/s/snapshot/b.jpg" sorts before "/s/snapshot/a.jpg".
				Collections.sort(mPhotoFilePath, new Comparator<String>() {
					public int compare(String file1, String file2) {
						return file2.compareTo(file1);
					}
				});
			}
		}
	}

	/**
	 * Serves grid cells and handles both taps and long-presses; each position indexes
	 * mPhotoFilePath.
	 */
	private class ImageAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private LayoutInflater mInflater;

		class ViewHolder {
			ImageView photo;
			ImageView checkedBgIcon;
		}

		private DisplayImageOptions mDefaultOptions;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Shows a placeholder while a thumbnail loads and when loading fails, caches images in
			// memory and decodes them as RGB_565.
			mDefaultOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.localfile_body_picturebg_n)
					.showStubImage(R.drawable.localfile_body_picturebg_n)
					.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			return null != mPhotoFilePath ? mPhotoFilePath.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the path.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.photo_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.photo_image);
				holder.checkedBgIcon = ((ImageView) convertView
						.findViewById(R.id.photo_checked));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if ((mIsCheckMode) && (null != mChooseFileList)) {
				holder.checkedBgIcon.setVisibility(View.VISIBLE);
				if (mChooseFileList.contains(mPhotoFilePath.get(position))) {
					holder.checkedBgIcon.setSelected(true);
				} else {
					holder.checkedBgIcon.setSelected(false);
				}
			} else {
				holder.checkedBgIcon.setVisibility(View.GONE);
			}

			// Thumbnail path is THUMBPATH plus the path below IMAGEPATH. For example,
			// ".../snapshot/door/a.jpg" maps to THUMBPATH + "door/a.jpg"; other paths use the
			// file name after the last '/'.
			int tempIndex = mPhotoFilePath.get(position).lastIndexOf("/");
			String mTempPath = THUMBPATH
					+ mPhotoFilePath.get(position).substring(tempIndex + 1,
							mPhotoFilePath.get(position).length());
			if (mPhotoFilePath.get(position).startsWith(IMAGEPATH)) {
				mTempPath = THUMBPATH + mPhotoFilePath.get(position).substring(IMAGEPATH.length());
			}
			File f = new File(mTempPath);

			// Create and save a scaled thumbnail when none is cached yet
			if (!f.exists()) {
				try {
					f.getParentFile().mkdirs();
					// Bounds-only pass: this fills outWidth without decoding any pixels.
					mOptions.inJustDecodeBounds = true;
					mBitmap = BitmapFactory.decodeFile(
							mPhotoFilePath.get(position), mOptions);

					// Example: for a 4000-pixel-wide photo and mWidth 516, inSampleSize = 4000/516
					// = 7; for photos no wider than mWidth it stays 1.
					mOptions.inSampleSize = 1;
					if (mOptions.outWidth > mWidth) {
						mOptions.inSampleSize = mOptions.outWidth / mWidth;
					}

					mOptions.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeFile(
							mPhotoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						// Scales to exactly mWidth by mHeight, ignoring the aspect ratio, and
						// saves the result so later getView calls find the cached file.
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
								mHeight, false);
						UIUtility.saveBitmapToSDCard(mBitmap, mTempPath);
					}
				} catch (OutOfMemoryError e) {
					// Retries at a coarser sample size after running out of memory.
					mOptions.inSampleSize = 10;
					mBitmap = BitmapFactory.decodeFile(
							mPhotoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
								mHeight, false);
						UIUtility.saveBitmapToSDCard(mBitmap, mTempPath);
					}
				}
			}

			try {
				// The tag holds the thumbnail path last loaded into this ImageView, so a recycled
				// cell only starts a new load when its path has changed.
				Object obj = holder.photo.getTag();
				if (null == obj || false == obj.toString().equals(mTempPath)) {
					holder.photo.setTag(mTempPath);
					BaseImageLoader.display(holder.photo, mTempPath,
							mDefaultOptions);
				}
			} catch (OutOfMemoryError e) {
				Log.e("localfile", "OutOfMemoryError");
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap in check mode toggles the selection and updates the check icon directly,
			// without refreshing the whole adapter.
			if (mIsCheckMode) {
				ImageView photo = (ImageView) view
						.findViewById(R.id.photo_checked);
				if (!mChooseFileList.contains(mPhotoFilePath.get(position))) {
					mChooseFileList.add(mPhotoFilePath.get(position));
					photo.setSelected(true);
				} else {
					mChooseFileList.remove(mPhotoFilePath.get(position));
					photo.setSelected(false);
				}
				notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
				notifyBottomMenuEnable(!mChooseFileList.isEmpty());
			} else {
				// Outside check mode a tap opens ImageActivity with the tapped index and the full
				// list; its result comes back through onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("index", position);
				intent.putExtra("paths", mPhotoFilePath);
				intent.setClass(mActivity, ImageActivity.class);
				startActivityForResult(intent, 0);
				mActivity.overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long-press outside check mode selects the item and enters check mode; returning
			// true consumes the event. In check mode it returns false.
			if (!mIsCheckMode) {
				if (!mChooseFileList.contains(mPhotoFilePath.get(position))) {
					mChooseFileList.add(mPhotoFilePath.get(position));
				}
				setEditable(true);
				notifySeleteAll(mChooseFileList.size() != mPhotoFilePath.size());
				notifyBottomMenuEnable(!mChooseFileList.isEmpty());
				return true;
			}
			return false;
		}
	}
}
