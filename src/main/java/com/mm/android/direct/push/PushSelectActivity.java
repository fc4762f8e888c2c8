/*
 * Shows a list of top-level PushNode entries received in the launching Intent and lets the user
 * choose which children of one entry are checked. A row tap stores that entry in mPushNode, turns
 * its children into CommonSpinnerItem objects and opens CommonSpinnerActivity for multi-select.
 * The returned positions are written back as checked flags on those same child nodes, and the list
 * is redrawn. mPushNodes is the shared state: it is changed in place, saved across recreation
 * together with the position of mPushNode, and returned to the caller under DATA when the screen
 * closes by the back key or the title button.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;

public class PushSelectActivity extends BaseActivity{
    private ArrayList<PushNode> mPushNodes;
    private PushSelectAdapter mAdapter;
    private ListView mListView;
 
    private PushNode mPushNode;
	public static final String DATA = "data";

	public static final String EVENTID = "eventId";
	private String mTitle;
	public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState !=null){
            mAdapter = new PushSelectAdapter(savedInstanceState, this);
        }
        setContentView(R.layout.common_list);

        // The Intent supplies the initial list. When state was saved, the block below replaces it
        // with the saved copy, which keeps the checked flags the user already changed.
        initDate();
        if(savedInstanceState !=null && savedInstanceState.containsKey("pushNodes")){
            mPushNodes = (ArrayList<PushNode>) savedInstanceState.getSerializable("pushNodes");
            // The entry whose children were open in the spinner is restored by position, because
            // the deserialized list holds new objects. A value of -1 means no row had been tapped.
            int index = savedInstanceState.getInt("pushNodeIndex", -1);
            if(index >= 0){
                mPushNode = mPushNodes.get(index);
            }
        }
        initViewElement(UIUtility.getRootView(PushSelectActivity.this));
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
        
    @Override
    public void onResume(){
        super.onResume();
        hindSoftKeyboard();
    }
       
    private void initDate(){
        mTitle = getIntent().getStringExtra(TITLE);
        mPushNodes =  (ArrayList<PushNode>) getIntent().getSerializableExtra(DATA);
    }
    
    @SuppressWarnings("deprecation")
	private void initViewElement(View myView){
       initTitle();
       mListView = (ListView)myView.findViewById(R.id.list);
       mAdapter = new PushSelectAdapter(PushSelectActivity.this, mPushNodes);
       mListView.setAdapter(mAdapter);
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            mPushNode =   mPushNodes.get(position);
            // Opens the spinner in multi-select mode with the entry's title and event id 0. Each
            // child's current checked flag becomes the initial state of its spinner item.
            gotoSpinnerFragment(transferSpinnerItems(mPushNode.getPushItems()), true, mPushNode.getTitle(), 0);
        }
           
       });
    }
    
    private void initTitle() {
		View titleView = findViewById(R.id.title_layout);
		((TextView) titleView.findViewById(R.id.title_center))
				.setText(mTitle);
		ImageView backBtn=(ImageView) titleView.findViewById(R.id.title_left_image);
		backBtn.setBackgroundResource(R.drawable.title_back_btn_s);
    	backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(RESULT_OK);
			}
		});
	}
    
	private void gotoSpinnerFragment(
			ArrayList<CommonSpinnerItem> itemList, boolean isMutSelect,
			String title, int eventId) {
		Intent intent = new Intent();
		Bundle bundle = getBundleByParams(itemList, title, isMutSelect, eventId);
		intent.putExtras(bundle);
		intent.setClass(this, CommonSpinnerActivity.class);
		// This request code must match the one onActivityResult checks, or the selection is
		// ignored.
		startActivityForResult(intent, 118);
	}
    
    private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> itemList,
			String title, boolean isMutSelect, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", itemList);
		bundle.putBoolean("isMutSelect", isMutSelect);
		bundle.putInt(EVENTID, eventId);
		bundle.putString("title", title);
		return bundle;
	}
	
	/**
	 * Maps children one to one in list order, so spinner item positions line up with indices into
	 * getPushItems(). The id passed to each item is the node's id.
	 */
	private ArrayList<CommonSpinnerItem> transferSpinnerItems( ArrayList<PushNode> pushNodes) {
		ArrayList<CommonSpinnerItem> commonSpinnerItems = new  ArrayList<CommonSpinnerItem>();
		for(PushNode pushNode : pushNodes){
			CommonSpinnerItem commonSpinnerItem = new CommonSpinnerItem(pushNode.getTitle(), pushNode.getId());
			commonSpinnerItem.isChecked = pushNode.isChecked();
			commonSpinnerItems.add(commonSpinnerItem);
		}
		return commonSpinnerItems;
	}
	
    /**
     * Clears every flag first, so children the user unchecked end up false, then sets each
     * position in channelSet. Each value is used as an index into pushNodes, so it must lie in
     * 0..size-1. Example: with three children and channelSet [0, 2], children 0 and 2 end checked
     * and child 1 unchecked.
     */
    private void handleSpinnerResult(ArrayList<PushNode> pushNodes, ArrayList<Integer> channelSet) {
         for(PushNode pushNode :  pushNodes){
             pushNode.setChecked(false);
         }
         
         for(int i : channelSet){
        	 pushNodes.get(i).setChecked(true);
         }
         
    	// Redraws the rows, whose status text lists the checked child titles of each entry.
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns the whole edited list so the caller sees the new checked flags. The transition
     * override comes after finish, as Android requires for the exit animation.
     */
    private void goBack(int ResultCode){
        Intent intent =new Intent();
        Bundle bundle =new Bundle();
        bundle.putSerializable(DATA, mPushNodes);
        intent.putExtras(bundle);
        setResult(ResultCode, intent);
        finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
    }
    
    @Override 
    public void  onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("pushNodes", mPushNodes);
        // Stores a position rather than the node, since onCreate rebuilds mPushNode from the
        // restored list using this index.
        outState.putInt("pushNodeIndex", mPushNode != null ? mPushNodes.indexOf(mPushNode) : -1);
    } 


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =false;
		// Handling back here returns the list with RESULT_OK, like the title button, instead of
		// the default canceled result.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			goBack(RESULT_OK);
			result =true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == 118) {
	            if (resultCode == RESULT_OK) {
	                // These are the returned positions. They are applied only after the prompt
	                // check below, because that check needs the flags as they were before this
	                // selection.
	                ArrayList<Integer> mSelectIndex = data.getIntegerArrayListExtra("item_selected_ids");
	                if("FaceOverHeating".equals(mPushNode.getType())){
	                	// Prompt when a channel is newly selected for this event type
	                	ArrayList<Integer> mStartIndex = new ArrayList<Integer>();
	                	for(int i = 0; i < mPushNode.getPushItems().size(); i++){
	                    	PushNode pushNode = mPushNode.getPushItems().get(i);
	                    	boolean boo =  pushNode.isChecked();
	            			if(boo){
	            				mStartIndex.add(i);
	            			}
	                	}
	                	
	                	// An empty selection, or one made while some children were already
	                	// checked, prompts only if a selected position was not checked before. A
	                	// non-empty selection with nothing checked before always prompts. Example:
	                	// before [1], selecting [1, 2] prompts because 2 is new; before [],
	                	// selecting [0] prompts; selecting [] never prompts.
	                	if(mSelectIndex.size()<=0||mStartIndex.size()!=0){
	                		 for (int i = 0; i < mSelectIndex.size(); i++) {
	                		if(!mStartIndex.contains(mSelectIndex.get(i))){
	                			showAlertDialog(R.string.push_subscribe_face_fever_prompt, R.string.common_confirm);
	                			// One prompt is shown however many new positions there are.
	                			break;
	                		}
	                		}
	                	}else{
	                		showAlertDialog(R.string.push_subscribe_face_fever_prompt, R.string.common_confirm);
	                	}
	                }
	                handleSpinnerResult(mPushNode.getPushItems(), mSelectIndex);
	            }
	    } 
	}

}
