/*
 * Shows a help topic list built from a raw XML resource plus two fixed entries, and opens the
 * tapped topic's HTML page from the app's assets in WebViewActivity. onCreate wires the title bar,
 * calls parseDemosXml to fill mData, appends the two fixed items, and binds mData to MyAdapter.
 * The click listener and the adapter both index mData by list position, so they share that one
 * list. The language folder of each page is chosen from the device's country code at click time,
 * and a separate title button opens a feedback page.
 */
package com.mm.android.direct.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.utility.UIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpListActivity extends BaseActivity  {

	/**
	 * Feedback page addresses; the first is used only when the default locale's country is "CN".
	 */
	private static final String URL_CN = "https://feedback.example/feedback/feedback.jsp?lang=cn";
	private static final String URL_EN = "https://feedback.example/feedback/feedback.jsp";
	
	private List<HelpItem> mData;
	private MyAdapter adapter;
	/**
	 * Asset folder prefixes for help HTML, one per language folder; the chosen prefix is joined
	 * directly with an item's helpFileName, so each ends in a slash.
	 */
	private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";
	private String helpPathPrefixPO = "file:///android_asset/help/html-po/";
	private String helpPathPrefixVI = "file:///android_asset/help/html-vi/";
	private String helpPathPrefixSP = "file:///android_asset/help/html-sp/";
	private String helpPathPrefixHU = "file:///android_asset/help/html-hu/";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.listtree_fragment);
        
        View view = UIUtility.getRootView(this);
        TextView title = (TextView)view.findViewById(R.id.title_center);
        title.setText(R.string.fun_help);

        // The back arrow finishes with the reverse slide animation, matching the back key handling
        // in onKeyDown.
        final ImageView title_left = (ImageView) view.findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_back_btn_s);
        title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              HelpListActivity.this.finish();
              HelpListActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
          }
        });
        
        ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.drawable.common_nav_feedback);
        // Opens the feedback page in CommonWebViewActivity, passing the URL and title string
        // resource through the same "URL" and "title_center" extras that startActivity uses.
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String url = "";
            	if(Locale.getDefault().getCountry().equals("CN")){
                	url = URL_CN;
                } else {
                	url = URL_EN;
                }
            	Intent intent = new Intent();
                intent.putExtra("URL", url);
                intent.putExtra("title_center", R.string.fun_feedback);
                intent.setClass(HelpListActivity.this, CommonWebViewActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        
       
        ListView list = (ListView)view.findViewById(R.id.list);

        // The XML entries come first, so the two fixed items below always appear at the end, after
        // every XML entry that passed the function filter.
        mData = parseDemosXml();
        // These entries are added here rather than going through parseDemosXml, so they are shown
        // whatever the function list holds.
        HelpItem helpTalk = new HelpItem();
        helpTalk.id = "8";
        helpTalk.titleID = R.string.fun_door;
        helpTalk.helpFileName = "help_VideoTalk.html";
        
        HelpItem helpFAQ = new HelpItem();
        helpFAQ.id = "10";
        helpFAQ.titleID = R.string.faq_text;
        helpFAQ.helpFileName = "help_FAQ.html";
        
        mData.add(helpTalk);
        mData.add(helpFAQ);
        
        // device_item is reused as the row layout; getCount and getView read mData, which is also
        // the list handed to the adapter.
        adapter = new MyAdapter(this,R.layout.device_item,mData);
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				
				int titleID = mData.get(position).titleID;
				
				// start html activity 
				String filePathPrefix = "";
				
				// Country, not language, picks the folder: a device with country "ES" gets the
				// html-sp prefix plus, say, "help_FAQ.html", and any country not listed below,
				// such as "US" or "FR", falls back to the English folder.
				String country = Locale.getDefault().getCountry();
				
				filePathPrefix = helpPathPrefixEN;
				Log.i("info", "country=" + country);
				if(country.equals("CN")){
					filePathPrefix = helpPathPrefixZH;
				} else if(country.equals("ES")){
					filePathPrefix = helpPathPrefixSP;
				}else if(country.equals("PL")){
					filePathPrefix  = helpPathPrefixPO;
				} else if(country.equals("VN")){
					filePathPrefix = helpPathPrefixVI;
				} else if(country.equals("HU")){
					filePathPrefix = helpPathPrefixHU;
				} 
				
				String url = filePathPrefix + mData.get(position).helpFileName;
				// Calls the private startActivity overload below, not Activity.startActivity, so
				// the URL and title resource travel as extras.
				startActivity(url, titleID, WebViewActivity.class);
			}

			
		});
 
    }
    
    /**
     * Back key closes with the reverse slide animation and reports the key as consumed; every
     * other key goes to BaseActivity.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	boolean bEscKey = false;
    	if((keyCode == KeyEvent.KEYCODE_BACK)){
    		finish();
    		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    		bEscKey = true;
    		
    	} else {
    		
    		bEscKey = super.onKeyDown(keyCode, event);
    	}
    	
		return bEscKey;
    }
    
    /**
     * Shared launcher for help pages: args is a string resource id shown as the target's title,
     * the request code is always 1, and the forward slide animation is applied right after the
     * launch.
     */
    private void startActivity(String url, int args, Class<?> target)
	{
    	Intent intent = new Intent();
    	intent.putExtra("URL", url);
    	intent.putExtra("title_center", args);
    	intent.setClass(this, target);
    	startActivityForResult(intent, 1);
    	this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
    
    
    private class MyAdapter extends ArrayAdapter<Object>
	{
		@Override
		public int getCount() {

			return mData.size();
		}

		private LayoutInflater mInflater;
		private int mResouce;
		public MyAdapter(Context context, int textViewResourceId,List objects) {
			super(context, textViewResourceId,objects);
			mInflater = LayoutInflater.from(context);
			this.mResouce = textViewResourceId;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag, so the findViewById
		 * lookups, the background and the white text colour run only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				
				holder.root = (RelativeLayout)convertView.findViewById(R.id.root);
				holder.deviceId = (TextView)convertView.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView)convertView.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView)convertView.findViewById(R.id.device_icon);
				holder.deviceArrow = (ImageView)convertView.findViewById(R.id.device_arrow);
				holder.line = convertView.findViewById(R.id.line);
				
				holder.root.setBackgroundResource(R.drawable.common_gray_rectangle_selector);
				holder.deviceName.setTextColor(Color.WHITE);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The divider is hidden only on the last row; recycled rows keep their old visibility,
			// so both branches must set it.
			if(position == getCount()-1)
			{
			    holder.line.setVisibility(View.GONE);
			}
			else
			    holder.line.setVisibility(View.VISIBLE);
			
			String id =mData.get(position).id;
			int titleID = mData.get(position).titleID;
			// titleID is a string resource id; for XML items it comes from getIdentifier in
			// parseDemosXml.
			String tmpTitle = getString(titleID);
			
			// set value to view;
			holder.deviceId.setText(id);
			holder.deviceName.setText(tmpTitle);
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.VISIBLE);
			
			return convertView;
		}

		class ViewHolder {
			RelativeLayout root;
			TextView deviceId;
			TextView deviceName;
			ImageView deviceImage,deviceArrow;
			View line;
		}

	}
  
    
    /**
     * One help row: id is matched against the function list, titleID is a string resource id, and
     * helpFileName is the page name inside a language folder.
     */
    class HelpItem
    {
    	public String id;
        public int titleID;
        public String helpFileName;
        
        /**
         * Field-by-field copy; parseDemosXml needs it because it refills a single shared HelpItem
         * for every XML element.
         */
        public HelpItem copyObj()
        {
        	HelpItem item = new HelpItem();
        	item.id = id;
        	item.titleID = titleID;
        	item.helpFileName = helpFileName;
        	return item;
        }
    }
    
    /**
     * Parses R.raw.help_listitems with SAX listeners: each child element's text is written into
     * one shared currentItem, and when an item element closes, a copy is appended if it passes the
     * function filter. Because currentItem is never reset, a field missing from an item keeps the
     * previous item's value. Parse or read failures are rethrown as RuntimeException, so onCreate
     * fails rather than showing a partial list.
     */
    private List<HelpItem> parseDemosXml() {
    	
    	final List<HelpItem> items = new ArrayList<HelpItem>();

        final HelpItem currentItem = new HelpItem();

        // A null array here disables filtering and every XML item is kept.
        final String[] functionItems = UIUtility.getFunctionItems(this);
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        
        item.setEndElementListener(new EndElementListener() {
            public void end() {

            	// only keep items enabled in the function list; "-1" and "-2" are always shown
            	if(functionItems != null)
            	{
	            	 boolean bExist = false;
	            	if(currentItem.id.equals("-1") || currentItem.id.equals("-2"))
	            	{
	            		bExist = true;
	            	}
	            	else
	            	{
		        		// Linear search for the item's id; for example id "3" is kept only if "3"
		        		// is one of the function items.
		        		for(int i=0; i<functionItems.length; i++)
		        		{
		        			if(functionItems[i].equals(currentItem.id))
		        			{
		        				bExist = true;
		        				break;
		        			}
		        		}
	            	}
	        			
	        		if(!bExist)
	        			return;
            	}
        		
                // A copy is stored because currentItem is overwritten by the next item's elements.
                items.add(currentItem.copyObj());
               
            }
        });

        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	
            	// With a null type argument, getIdentifier expects the body to carry the type,
            	// such as "string/name", and returns 0 when nothing matches.
            	int titleID = getResources().getIdentifier(body,null,getPackageName());
                currentItem.titleID = titleID;
                
            }
        });
        
        
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentItem.id = body;
            }
        });
        
        item.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentItem.helpFileName = body;
            }
        });

        InputStream in = null;
        try {
            in = this.getResources().openRawResource(R.raw.help_listitems);
            Xml.parse(in,
                    Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed in finally even when parsing throws; a failure to close is
            // ignored since the items are already collected.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return items;
    }
    
}
