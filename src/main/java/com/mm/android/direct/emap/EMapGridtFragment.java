/*
 * Lists saved e-maps as a grid of image tiles, with an add button, tap to edit and long press to
 * delete. onCreateView opens the local devicechannel.db database, loads every row of the emap
 * table into mEMapList and starts a thread that decodes each row's image file. Tiles show a scaled
 * placeholder until a decoded bitmap arrives and the adapter is refreshed on the main thread.
 * Adding and editing happen in EMapManagerActivity, and an OK result reloads the whole list;
 * onDestroy closes the database and recycles all bitmaps.
 */
package com.mm.android.direct.emap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图列表/包括添加、编辑、删除
 */
public class EMapGridtFragment extends BaseFragment {

    private SQLiteDatabase mDataBase;
    private Activity mActivity;
    private ImageAdapter mAdapter;
    private GridView mGridView;
    private ImageView mImageView;
    private BitmapFactory.Options mOptions;
    private int mWidth;
    private int mHeight;
    private boolean mIsPortrait;
    private Bitmap mTempBitmap;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the
     * decoding thread uses it to run adapter refreshes there.
     */
    private Handler mHandler = new Handler();

    /**
     * A copy-on-write list lets the decoding thread iterate a snapshot while the UI thread clears
     * or removes entries, without a ConcurrentModificationException.
     */
    private List<EMap> mEMapList = new CopyOnWriteArrayList<EMap>();

    /**
     * One row of the emap table; bitmap stays null until the decoding thread fills it, and the
     * adapter shows the placeholder meanwhile.
     */
    class EMap {
        // emap id [主键]
        public int id;
        // emap 名称
        public String name;
        // emap 图片存放路径
        public String path;
        // emap 描述
        public String desc;
        // emap 图片
        public Bitmap bitmap;
    }

    /**
     * Request code for EMapManagerActivity, matched in onActivityResult.
     */
    private static final int OPENEMAP = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = EMapGridtFragment.this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emap_grid_list, container, false);
        // Order matters: InitData sets the tile size that getTempBitmap scales to, and the
        // refreshes its thread posts cannot run until this method returns on the main thread, by
        // which time InitUI has created mAdapter.
        InitData();
        InitUI(view);
        getTempBitmap();
        return view;
    }

    @Override
    public void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes tile size and column count only; bitmaps already decoded keep the size they
        // were scaled to.
        getImageSize();
        setGridNum();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPENEMAP) {
            // Only an OK result reloads; afterwards either the empty-state image or the grid is
            // shown, never both.
            if (resultCode == Activity.RESULT_OK) {
                getEmapData();
                mAdapter.notifyDataSetChanged();
                if (mEMapList.isEmpty()) {
                    mImageView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                } else {
                    mImageView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private void getTempBitmap() {
        mTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_width_base_lite);
        // The placeholder is stretched to exactly one tile, mWidth by mHeight, so getImageSize
        // must have run first.
        mTempBitmap = Bitmap.createScaledBitmap(mTempBitmap, mWidth, mHeight, false);
    }

    /**
     * Runs on the background thread started by getEmapData. Files that cannot be decoded leave
     * bitmap null, so their tile keeps the placeholder; each successful decode posts a refresh
     * because the adapter may only be touched on the main thread.
     */
    private void createBitmaps() {
        if (!mEMapList.isEmpty()) {
            for (EMap emap : mEMapList) {
                Bitmap bitmap = BitmapFactory.decodeFile(emap.path, mOptions);
                if (null != bitmap) {
                    // Scaled to the exact tile size regardless of the image's aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false);
                    emap.bitmap = bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private void InitData() {
        // Reopens only when needed; clear closes the database and sets the field to null in
        // onDestroy.
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        }
        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 3;
        getImageSize();
        getEmapData();
    }

    private void getEmapData() {
        // Old entries' bitmaps are recycled before the list is emptied and the rows are read
        // again.
        Iterator<EMap> iter = mEMapList.iterator();
        while (iter.hasNext()) {
            EMap emap = iter.next();
            if (emap.bitmap != null) {
                emap.bitmap.recycle();
                emap.bitmap = null;
            }
        }
        mEMapList.clear();
        String emapSql = "select id,name,path,desc from emap";
        Cursor c = mDataBase.rawQuery(emapSql, null);
        EMap emap;
        // Column indexes 0 to 3 follow the order of the select list: id, name, path, desc.
        while (c.moveToNext()) {
            emap = new EMap();
            emap.id = c.getInt(0);
            emap.name = c.getString(1);
            emap.path = c.getString(2);
            emap.desc = c.getString(3);
            mEMapList.add(emap);
        }
        c.close();

        // Each reload starts a new decoding thread over the freshly filled list.
        new Thread() {
            @Override
            public void run() {
                createBitmaps();
            }
        }.start();
    }

    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int dWidth = display.getWidth();
        int dHeight = display.getHeight();

        mIsPortrait = dWidth <= dHeight;

        if (mIsPortrait) {
            // Two tiles per row in portrait and three in landscape, after subtracting 48 pixels:
            // for a 1080-pixel width, (1080 - 48) / 2 = 516 wide and 496 high, and for 1920, (1920
            // - 48) / 3 = 624 by 604. A square display counts as portrait.
            mWidth = (dWidth - 48) / 2;
            mHeight = mWidth - 20;
        } else {
            mWidth = (dWidth - 48) / 3;
            mHeight = mWidth - 20;
        }
    }

    private void setGridNum() {
        // The column counts match the divisors used in getImageSize.
        if (mIsPortrait) {
            mGridView.setNumColumns(2);
        } else {
            mGridView.setNumColumns(3);
        }
    }

    private void InitUI(View view) {
        ImageView leftImage = (ImageView) view.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setBackgroundResource(R.drawable.title_menu_btn);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtility.showLeftMainMenu(EMapGridtFragment.this);
            }
        });

        TextView titleTextView = (TextView) view.findViewById(R.id.title_center);
        titleTextView.setText(R.string.fun_E_MAP);

        ImageView rightImage = (ImageView) view.findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.title_add_btn);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmap(null);
            }
        });

        mGridView = (GridView) view.findViewById(R.id.emap_grid);
        mAdapter = new ImageAdapter(mActivity, R.layout.emap_grid_item);
        mGridView.setAdapter(mAdapter);
        setGridNum();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Grid positions map directly to list indexes because the adapter reads mEMapList
                // by position.
                openEmap(mEMapList.get(position));
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                                           int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        mImageView = (ImageView) view.findViewById(R.id.photo_grid_background);
        // Hides the grid when the database held no rows at creation.
        if (mEMapList.isEmpty()) {
            mImageView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }

    }

    /**
     * The position is fixed when the dialog opens; confirming deletes the image file, recycles the
     * bitmap, removes the entry, deletes the database row by id and then shows the empty-state
     * image if nothing is left.
     */
    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The id is read before remove(position), after which that index would point at
                // the next entry.
                int id = mEMapList.get(position).id;

                File file = new File(mEMapList.get(position).path);
                if (file.exists()) {
                    file.delete();
                }
                if (mEMapList.get(position).bitmap != null) {
                    mEMapList.get(position).bitmap.recycle();
                    mEMapList.get(position).bitmap = null;
                }
                mEMapList.remove(position);
                mDataBase.delete("emap", "id = ?", new String[]{String.valueOf(id)});
                mAdapter.notifyDataSetChanged();
                if (mEMapList.isEmpty()) {
                    mImageView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                }
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();

    }

    /**
     * Adapter over mEMapList; getItem and getItemId both return the position rather than the EMap.
     */
    private class ImageAdapter extends BaseAdapter {

        private int mRes;
        private LayoutInflater mInflater;

        public ImageAdapter(Context context, int res) {

            mInflater = LayoutInflater.from(context);
            mRes = res;
        }

        @Override
        public int getCount() {
            return mEMapList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(mRes, null);
                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.emap_item_id);
                holder.image = (ImageView) convertView.findViewById(R.id.emap_item_image);
                holder.text = (TextView) convertView.findViewById(R.id.emap_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mEMapList.get(position).bitmap == null) {
                // The shared placeholder is shown until the decoding thread sets this entry's
                // bitmap.
                holder.image.setImageBitmap(mTempBitmap);
            } else {
                holder.image.setImageBitmap(mEMapList.get(position).bitmap);
            }
            holder.text.setText(mEMapList.get(position).name);
            // The id TextView shows the description as text and carries the database id as its
            // hint.
            holder.id.setText(mEMapList.get(position).desc);
            holder.id.setHint(String.valueOf(mEMapList.get(position).id));
            return convertView;
        }

        class ViewHolder {
            TextView id;
            ImageView image;
            TextView text;
        }
    }

    /**
     * Called from onDestroy; closes the database and recycles every entry bitmap and the
     * placeholder, setting each to null.
     */
    private void clear() {
        if ((mDataBase != null) && mDataBase.isOpen()) {
            mDataBase.close();
            mDataBase = null;
        }
        Iterator<EMap> iter = mEMapList.iterator();
        while (iter.hasNext()) {
            EMap emap = iter.next();
            if (emap.bitmap != null) {
                emap.bitmap.recycle();
                emap.bitmap = null;
            }
        }
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    /**
     * A null argument opens EMapManagerActivity in add mode; otherwise add is overwritten to false
     * and the entry's id, name, path and desc are sent for editing.
     */
    private void openEmap(EMap emap) {
        Intent intent = new Intent();
        intent.setClass(mActivity, EMapManagerActivity.class);
        intent.putExtra("add", true);
        if (emap != null) {
            intent.putExtra("id", emap.id);
            intent.putExtra("name", emap.name);
            intent.putExtra("path", emap.path);
            intent.putExtra("desc", emap.desc);
            intent.putExtra("add", false);
        }
        startActivityForResult(intent, OPENEMAP);
        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
}
