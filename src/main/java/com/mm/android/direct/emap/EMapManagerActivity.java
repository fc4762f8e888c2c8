/*
 * State lives in mName, mPath and mDesc. These are seeded from the Intent and changed by the
 * picker results, and showMap redraws them after each change. The picked image is copied from its
 * content stream into a new file under getFilesDir()/emap. save checks the fields, then inserts or
 * updates a row of table emap in devicechannel.db. It finishes only when the database reports a
 * change. The channel pick leaves the map as it is and only opens a live view.
 */
package com.mm.android.direct.emap;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Adds ("add" true) or edits a map ("id", "name", "path", "desc"): a picture chosen from the
 * phone, copied into the app's files, and a name given in DialogActivity type 3. Save writes the
 * emap row and returns RESULT_OK. Live view opens EMapRealPlayActivity for a channel chosen in
 * DeviceListActivity.
 */
public class EMapManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes, told apart in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int INPUT_NAME = 2;
	private static final int PICK_CHANNEL = 3;

	/**
	 * true inserts a new row; false updates the row whose id is mId.
	 */
	private boolean mAdd;
	private int mId;
	private String mName;
	private String mPath;
	private String mDesc;
	private ImageView mImage;
	private TextView mNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emap_manager_layout);
		Intent intent = getIntent();
		mAdd = intent.getBooleanExtra("add", true);
		mId = intent.getIntExtra("id", -1);
		mName = intent.getStringExtra("name");
		mPath = intent.getStringExtra("path");
		mDesc = intent.getStringExtra("desc");

		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_E_MAP);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(this);
		mImage = (ImageView) findViewById(R.id.emap_manager_image);
		mImage.setOnClickListener(this);
		mNameView = (TextView) findViewById(R.id.emap_manager_name);
		mNameView.setOnClickListener(this);
		findViewById(R.id.emap_manager_preview).setOnClickListener(this);
		showMap();
	}

	private void showMap() {
		mNameView.setText(mName);
		if (mPath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, about 1/16 of the pixels; e.g. a
			// 4000x3000 picture becomes 1000x750.
			options.inSampleSize = 4;
			mImage.setImageBitmap(BitmapFactory.decodeFile(mPath, options));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.title_right_image:
			save();
			break;
		case R.id.emap_manager_image:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
			break;
		case R.id.emap_manager_name:
			Intent name = new Intent(this, DialogActivity.class);
			name.putExtra("type", 3);
			name.putExtra("name", mName);
			startActivityForResult(name, INPUT_NAME);
			break;
		case R.id.emap_manager_preview:
			Intent channel = new Intent(this, DeviceListActivity.class);
			channel.putExtra("source", DeviceListActivity.SOURCE_EMAP);
			channel.putExtra("type", DeviceListActivity.TYPE_SINGLE);
			channel.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
			startActivityForResult(channel, PICK_CHANNEL);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the map unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == PICK_IMAGE && data.getData() != null) {
			String path = copyImage(data);
			// A failed copy keeps the previous picture path.
			if (path != null) {
				mPath = path;
			}
		} else if (requestCode == INPUT_NAME) {
			// May be null or empty; save rejects both.
			mName = data.getStringExtra("emapName");
		} else if (requestCode == PICK_CHANNEL) {
			Intent play = new Intent(this, EMapRealPlayActivity.class);
			// -1 when the picker returned no channelId.
			play.putExtra("channel_id", data.getIntExtra("channelId", -1));
			startActivity(play);
			// Returns before showMap since nothing on this screen changed.
			return;
		}
		showMap();
	}

	/** Copies the chosen picture into the app's "emap" folder; returns its path, or null. */
	private String copyImage(Intent data) {
		File dir = new File(getFilesDir(), "emap");
		dir.mkdirs();
		// Named by the current time in milliseconds, so each pick gets its own file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; the loop also stops on 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Closed inside the try so a failing close deletes the copy; the second close in
			// finally then has no effect.
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial copy so no half-written picture stays behind.
			file.delete();
			return null;
		} finally {
			try { if (in != null) in.close(); } catch (Exception ignored) { }
			try { if (out != null) out.close(); } catch (Exception ignored) { }
		}
	}

	private void save() {
		// A map needs a picture and a non-empty name; a missing desc is stored as an empty string.
		if (mPath == null || mName == null || mName.length() == 0) {
			showToast(R.string.emap_save_failed);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", mName);
		values.put("path", mPath);
		values.put("desc", mDesc == null ? "" : mDesc);
		SQLiteDatabase db = openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		boolean ok;
		if (mAdd) {
			// insert returns -1 when the row could not be added.
			ok = db.insert("emap", null, values) != -1;
		} else {
			// update returns the number of changed rows; 0 means no row had id mId.
			ok = db.update("emap", values, "id = ?", new String[]{String.valueOf(mId)}) > 0;
		}
		// Closed before the outcome is acted on, whether or not the write succeeded.
		db.close();
		if (!ok) {
			showToast(R.string.emap_save_failed);
			return;
		}
		showToast(R.string.emap_save_success);
		// RESULT_OK tells the caller a row was written.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
