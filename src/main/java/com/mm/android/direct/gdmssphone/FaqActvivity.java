/*
 * Shows a scrolling FAQ list built from the parallel question and answer string arrays. When the
 * "code" extra is present, the list opens at the entry that getError maps that code to. Without
 * the extra it opens at position 2. A feedback button is wired to open a web view, but it is then
 * hidden.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.CommonWebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActvivity extends BaseActivity {
	private static final String URL_CN = "https://mobile.feedback-cloud.example/feedback/feedback.jsp?lang=cn";
	private static final String URL_EN = "https://mobile.feedback-cloud.example/feedback/feedback.jsp";
	private List<FaqEntity> data;
	private ListView listView;
	private LayoutInflater mInflater;
	/**
	 * Set once in onCreate before initList reads it, so the adapter and the scroll call both see
	 * the chosen position.
	 */
	private int scrollPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_faq);
		mInflater = LayoutInflater.from(this);
		int code = getIntent().getIntExtra("code", -1);
		Log.i("info", "code=" + code);
		if (code != -1) {
			scrollPosition = getError(code);
			Log.i("info", "postion=" + scrollPosition);
		} else {
			scrollPosition = 2;
		}
		initTitle();
		initData();
		initList();
	}

	private void initTitle() {
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		TextView title_center = (TextView) findViewById(R.id.title_center);
		
		title_left_image.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_right_image.setBackgroundResource(R.drawable.common_nav_feedback);
		title_right_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the Chinese-language feedback page only when the default locale's country
				// is "CN"; every other locale gets the plain one.
				String url = URL_EN;
				if(Locale.getDefault().getCountry().equals("CN")){
					url = URL_CN;
				}
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				intent.putExtra("title_center", R.string.fun_feedback);
				intent.setClass(FaqActvivity.this, CommonWebViewActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// Hidden right after its listener is attached, so the feedback action is not reachable
		// from this screen as it stands.
		title_right_image.setVisibility(View.GONE);
		title_left_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_center.setText(R.string.faq_text);
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new FaqAdapter());
		// setSelection jumps straight to the entry, and smoothScrollToPosition then animates
		// toward that same index.
		listView.setSelection(scrollPosition);
		listView.smoothScrollToPosition(scrollPosition);
	}

	private void initData() {
		data = new ArrayList<FaqEntity>();
		String[] questions = getResources().getStringArray(R.array.question);
		String[] answers = getResources().getStringArray(R.array.answer);
		// Pairs questions and answers by index, so the answer array needs at least as many entries
		// as the question array.
		for (int i = 0; i < questions.length; i++) {
			FaqEntity entity = new FaqEntity();
			entity.question = questions[i];
			entity.answer = answers[i];
			data.add(entity);
		}
	}

	class FaqAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the two text views only for a new row; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.preview_faqitem, null);
				holder.question = (TextView) convertView.findViewById(R.id.question);
				holder.answer = (TextView) convertView.findViewById(R.id.answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.question.setText(data.get(position).question);
			holder.answer.setText(data.get(position).answer);
			return convertView;
		}
	}

	class FaqEntity {
		String question;
		String answer;
	}

	class ViewHolder {
		TextView question;
		TextView answer;
	}

	// 根据错误码返回对应FAQ条目的位置
	private int getError(int code) {
		// Any code that matches no case keeps this default of 2, the same position onCreate uses
		// when no code is passed. The listed codes map to positions 0 to 4; for example,
		// -2147483544 gives 1.
		int pos = 2;
		switch (code) {
		case -2147483541: {
			pos = 2;
			Log.i("info", "1");
			break;
		}
		case -2147483548:
		case -2147483531: {
			pos = 0;
			Log.i("info", "2");
			break;
		}
		case -2147483547: {
			pos = 0;
			Log.i("info", "3");
			break;
		}

		case -2147483546: {
			pos = 2;
			Log.i("info", "4");
			break;
		}

		case -2147483545: {
			pos = 0;
			Log.i("info", "5");
			break;
		}

		case -2147483544: {
			pos = 1;
			Log.i("info", "6");
			break;
		}

		case -2147483543: {
			pos = 0;
			Log.i("info", "7");
			break;
		}

		case -2147483542: {
			pos = 4;
			Log.i("info", "8");
			break;
		}

		case -2147483538: {
			pos = 3;
			Log.i("info", "9");
			break;
		}

		case -2147483540: {
			pos = 2;
			Log.i("info", "10");
			break;
		}

		case -2147483623: {
			pos = 0;
			Log.i("info", "11");
			break;
		}

		case -2147483624: {
			pos = 0;
			Log.i("info", "12");
			break;
		}

		case -2147483569: {
			pos = 0;
			Log.i("info", "13");
			break;
		}

		case -2147483136: {
			pos = 0;
			Log.i("info", "14");
			break;
		}

		case -2147483269: {
			pos = 0;
			break;
		}

		}

		return pos;

	}

}
