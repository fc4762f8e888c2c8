/*
 * Shows and edits the video encoding settings of one channel on a device, for either its main
 * stream or its sub (extra) stream. The device comes from an id in the launch intent, and the
 * encode data comes from the EncodeManager singleton, which reports back through the
 * EncodeCallback methods registered in onResume. Choosing a channel (request 100) or a list value
 * (request 118, with an eventId saying which list) goes through child activities whose results
 * land in onActivityResult. Saving sends the whole config and the channel name with
 * setEncodeConfigEX, and onSetEncodeConfigEX then stores the new name locally. While a load or
 * save is pending, a progress dialog stays up until onGetEncodeConfig or onSetEncodeConfigEX hides
 * it.
 */
package com.mm.android.direct.remoteconfig.encode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChannelConfigActivity extends BaseActivity implements View.OnClickListener, EncodeManager.EncodeCallback{	
	
	private Device mDevice;
	/**
	 * Zero-based channel index; it indexes mChannelNames and mChannelTitles and is passed to every
	 * EncodeManager request.
	 */
	private int mCurChannel = 0;	
	private List<String> mChannelNames;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	/**
	 * Which stream is on screen: true selects stuMainStream and mainFormat, false selects
	 * stuExtraStream and extraFormat; it starts false, so the sub stream is shown first.
	 */
	private boolean mIsMain=false;
	/**
	 * Set while a save is pending so a second tap on save cannot send another request;
	 * onSetEncodeConfigEX clears it.
	 */
	private boolean mIsDialogShow=false;
	
	private View mChannelLayout;
	private TextView mChannelText;/**通道号*/
	private EditText mChannelNameText;/**通道名称*/	
	private TextView mMainTabView;
	private TextView mSubTabView;
	
	private View mEncodeModeLayout;
	private TextView mEncodeModeText;	
	private ImageView mVideoCheckBox;
	private ImageView mAudioCheckBux;
	private View mResolutionLayout;	
	private TextView mResolutionText;
		
	private View mFrameRateLayout;
	private TextView mFrameRateText;
	private View mBitRateControlLayout;	
	private TextView mBitRateControlText;
	private View mQualityLayout;	
	private TextView mQualityText;
	private View mBitRateLayout;
	private EditText mBitRatText;
	private View mVideoLayout;
	
	/**
	 * Display titles built in step with mChannelNames, one per channel, for the channel picker.
	 */
	private List<String> mChannelTitles=new ArrayList<String>();		
	private List<String> mResolutionList=new ArrayList<String>();
	private List<Integer> mFrameRateList=new ArrayList<Integer>();	
	private List<String> mEncodeTypeList=new ArrayList<String>();
	private List<String> mBitRateTypeList = new ArrayList<String>();
	private List<String> mQualityList = new ArrayList<String>();
	/**
	 * These indexes mark the preselected row when gotoSpinner opens a picker; insertView and the
	 * update methods keep them in step with the lists.
	 */
	private int mCurEncodeTypeIndex;
	private int mCurResolutionIndex;
	private int mCurFrameRateIndex;
	private int mCurBitRateTypeIndex;
	private int mCurQualityIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_config);
		// initData must run first because getViewElement reads mDevice and the channel lists and
		// renders the initial view.
		initData();
		getViewElement();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is consumed (returns true) and routed through exit so EncodeManager is
		// uninitialised as with the title back button.
		if ((result = keyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume so encode results are delivered to this instance.
		EncodeManager.instance().setCallback(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Channel picked: reload the names, show the chosen channel's title and name, then ask for
		// that channel's config; the progress dialog is hidden in onGetEncodeConfig.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			showProgressDialog(R.string.common_msg_get_cfg,false);
			mCurChannel = data.getIntExtra("channelNum", 0);
			getChannelNames();
			mChannelText.setText(mChannelTitles.get(mCurChannel));
			mChannelNameText.setText(mChannelNames.get(mCurChannel));			
			EncodeManager.instance().getEncodeConfig(mDevice, mCurChannel);
		} else if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
			// Picker result: the first selected id is the chosen row, and eventId matches the one
			// set in gotoSpinner to say which list it belongs to.
			int eventId = data.getIntExtra("eventId", 0);
			ArrayList<Integer> selectedId = data.getIntegerArrayListExtra("item_selected_ids");
			int position = selectedId.get(0);
			switch (eventId) {
			case 108:
				updateEncodeType(position);
				break;
			case 110:
				updateResolution(position);	
				break;
			case 112:
				updateFramerate(position);	
				break;
			case 114:
				updateBitRateControl(position);					
				break;
			case 116:
				updateQuality(position);	
				break;
			default:
				break;
			}
		}
	}
	
	private void exit() {
		EncodeManager.instance().unInit();
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * 1.根据传入的deviceid获取设备及编码数据
	 * 2.通道名称初始化
	 * */
	private void initData() {		
		Intent intent = getIntent();

		int deviceId = intent.getIntExtra("deviceId", -1);

		// Ids of 1000000 and up refer to devices kept in DeviceDao under the id minus the offset,
		// for example 1000005 is looked up as 5; lower ids come from DeviceManager.
		if (deviceId >= 1000000) {
			DeviceDao deviceDao = DeviceDao.getInstance(this,
					"default");
			DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);

			if (entity != null) {
				mDevice = entity.toDevice();
			}

		} else {
			mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		}

		if (mDevice != null) {
			// Reads whatever encode info and capabilities EncodeManager holds at this point; a
			// null info leads insertView to the cleared view.
			mEncodeInfo = EncodeManager.instance().getEncodeInfo();
			mEncodeCapabilities = EncodeManager.instance()
					.getEncodeCapabilities();

			mChannelNames = intent.getStringArrayListExtra("channelNames");

			// When the caller passes channel names, they are first written to the store that
			// matches the device kind, and the DAO device's channel count is set to their number,
			// before being read back.
			if (mChannelNames != null) {
				if (mChannelNames.size() > 0) {
					if (deviceId >= 1000000) {
						ChannelDao channelDao = ChannelDao.getInstance(this,
								"default");
						channelDao.updateChannelNames(mDevice.getIp(),
								mChannelNames);
						DeviceDao deviceDao = DeviceDao.getInstance(this,
								"default");
						DeviceEntity entity = deviceDao.getDeviceById(deviceId
								- 1000000);
						entity.setChannelCount(mChannelNames.size());
						deviceDao.updateDeviceName(entity);
					} else {
						ChannelManager.instance().updateChannelNames(
								mDevice.getId(),
								mChannelNames.toArray(new String[mChannelNames
										.size()]));
					}
				}				

				getChannelNames();

				// Loaded only when channel names were passed; list positions double as bit rate
				// control values, and quality positions are the quality value minus one.
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(
						R.array.remote_chn_bit_rate_type));
				mQualityList = Arrays.asList(getResources().getStringArray(
						R.array.remote_img_quality));
			}
		}		
	}
	
	/**
	 * 获取通道名称channelnames（id>=1000000的设备从本地数据库获取，其余从ChannelManager获取）
	 * 根据channelnames信息，生成通道标题数组channeltitles
	 * 
	 * */
	private void getChannelNames() {
		// Cleared and refilled: the DAO branch appends channel names found for the device IP,
		// while the other branch replaces the list with the manager's names.
		mChannelNames.clear();

		if (mDevice.getId() >= 1000000) {
			List<ChannelEntity> channelsEntity = ChannelDao.getInstance(this,
					"default").getChannelListBySN(mDevice.getIp());

			if (channelsEntity != null && channelsEntity.size() > 0) {
				for (ChannelEntity channel : channelsEntity) {
					mChannelNames.add(channel.getName());
				}
			}
		} else {
			mChannelNames = ChannelManager.instance()
					.getNormalChannelNamesByDid(mDevice.getId());
		}

		mChannelTitles.clear();

		for (int i = 0; i < mChannelNames.size(); i++) {
			// Titles are the channel label plus a two-digit, one-based number, for example index 0
			// becomes " 01" and index 11 becomes " 12".
			String number = String.format(Locale.US, " %02d", i + 1);
			mChannelTitles.add(i, getString(R.string.remote_chn_num) + number);
		}
	}
	/**
	 * 获取控件
	 * 
	 * */
	private void getViewElement() {
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(mDevice.getDeviceName());
		
		ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setOnClickListener(this);
		
		ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);
		
		mChannelLayout = findViewById(R.id.channel_lable);
		mChannelText = (TextView) findViewById(R.id.channel_text);
		mChannelNameText = (EditText) findViewById(R.id.channel_name_text);
		mChannelNameText.clearFocus();
		
		mMainTabView = (TextView) findViewById(R.id.tab_main);
		mSubTabView = (TextView) findViewById(R.id.tab_sub);
		
		mEncodeModeLayout = findViewById(R.id.encode_mode_lable);
		mEncodeModeText = (TextView) findViewById(R.id.encode_mode_text);
		mVideoCheckBox = (ImageView) findViewById(R.id.video_enable_btn);
		mAudioCheckBux = (ImageView) findViewById(R.id.audio_enable_btn);
		
		mResolutionLayout = findViewById(R.id.resolution_lable);
		mResolutionText = (TextView) findViewById(R.id.resolution_text);
		
		mFrameRateLayout = findViewById(R.id.framerate_lable);
		mFrameRateText = (TextView) findViewById(R.id.framerate_text);
		
		mBitRateControlLayout = findViewById(R.id.bitrate_control_lable);
		mBitRateControlText = (TextView) findViewById(R.id.bitrate_control_text);
		
		mQualityLayout = findViewById(R.id.quality_lable);
		mQualityText = (TextView) findViewById(R.id.quality_text);
		
		mBitRateLayout =  findViewById(R.id.bitrate_lable);
		mBitRatText =  (EditText)findViewById(R.id.bitrate_text);
		mVideoLayout=findViewById(R.id.video_enable_lable);
		
		mChannelLayout.setOnClickListener(this);
		mMainTabView.setOnClickListener(this);
		mSubTabView.setOnClickListener(this);		
		mEncodeModeLayout.setOnClickListener(this);
		mVideoCheckBox.setOnClickListener(this);
		mAudioCheckBux.setOnClickListener(this);
		mResolutionLayout.setOnClickListener(this);
		mFrameRateLayout.setOnClickListener(this);
		mBitRateControlLayout.setOnClickListener(this);
		mQualityLayout.setOnClickListener(this);
		
		// First render uses the sub stream, matching the initial false value of mIsMain.
		insertView(false,0);
		
	}
	/**
	 * 加载失败时的处理方案
	 * */
	private void clesrView(){
		// Nulling the info makes the pickers, toggles, tab switch and save all do nothing until a
		// later load succeeds.
		mEncodeInfo=null;
		mChannelNameText.setText(mChannelNames.get(mCurChannel));
		mEncodeTypeList.clear();
		mEncodeModeText.setText("");		
		mVideoCheckBox.setSelected(false);
		mAudioCheckBux.setSelected(false);
		
		mResolutionList.clear();
		mResolutionText.setText("");			
		
		mFrameRateList.clear();
		mFrameRateText.setText("");		
		
		mBitRatText.setText("");	
		Toast.makeText(this, getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG).show();
	}
	
	private void insertView(boolean isMain , int channel){
		if (mEncodeInfo!=null) {
			mChannelText.setText(mChannelTitles.get(mCurChannel));
			mChannelNameText.setText(mChannelNames.get(mCurChannel));
			CFG_VIDEOENC_OPT mEncodeItem;
			EncodeCapOption mEncodeCapOption;
			
			// Only element 0 of the stream and capability arrays is used; the video enable row is
			// hidden for the main stream.
			if (isMain) {
				mVideoLayout.setVisibility(View.GONE);
				mEncodeItem=mEncodeInfo.stuMainStream[0];
				mEncodeCapOption=mEncodeCapabilities.mainFormat[0];
				mMainTabView.setSelected(true);
				mSubTabView.setSelected(false);
				mIsMain = true;
			} else {
				mVideoLayout.setVisibility(View.VISIBLE);
				mEncodeItem=mEncodeInfo.stuExtraStream[0];
				mEncodeCapOption=mEncodeCapabilities.extraFormat[0];
				mMainTabView.setSelected(false);
				mSubTabView.setSelected(true);
				mIsMain = false;
			}						
			
			mEncodeTypeList=mEncodeCapOption.VideoCompressionTypes;			
			String stringEncodeType=	"";
			// The compression value indexes ECNAME; if that name is among the supported types, its
			// position becomes the preselected picker row.
			if (mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[mEncodeItem.stuVideoFormat.emCompression])) {
				int indexOf = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[mEncodeItem.stuVideoFormat.emCompression]);
				stringEncodeType = mEncodeTypeList.get(indexOf);
				mCurEncodeTypeIndex = indexOf;
			}
			// When no type matched or the type is H.264 and a profile is present, the profile name
			// from MODEPROFILE (one-based emProfile, so 1 maps to entry 0) replaces it if the
			// supported list contains it.
			if (("").equals(stringEncodeType) || "H.264".equals(stringEncodeType)) {
				if (mEncodeItem.stuVideoFormat.abProfile) {
					if (mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[mEncodeItem.stuVideoFormat.emProfile - 1])) {
						int iPos = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[mEncodeItem.stuVideoFormat.emProfile-1]);
						stringEncodeType = mEncodeTypeList.get(iPos);
						mCurEncodeTypeIndex = iPos;
					}
				}
			}
			mEncodeModeText.setText(stringEncodeType);
			
			mVideoCheckBox.setSelected(mEncodeItem.bVideoEnable);
			// With video off, audio is forced unselected and disabled, the same rule
			// updateVideoEnable applies.
			if (!mEncodeItem.bVideoEnable){
				mAudioCheckBux.setSelected(false);
				mAudioCheckBux.setEnabled(false);
			}else{
				mAudioCheckBux.setSelected(mEncodeItem.bAudioEnable);  
				mAudioCheckBux.setEnabled(true);
			}			
			
			mResolutionList=mEncodeCapOption.VideoResolutionTypes;
			int mWidth=mEncodeItem.stuVideoFormat.nWidth;
			int mHeiht=mEncodeItem.stuVideoFormat.nHeight;			
			String resolution=ResolutionTransform.getImageSizeStr(mWidth, mHeiht);
			// If the width and height string is not in the supported list, the first resolution is
			// shown and preselected.
			mCurResolutionIndex = 0;
			for(int i = 0; i< mResolutionList.size(); i++)
			{
				if (mResolutionList.get(i).equals(resolution)) {
					mCurResolutionIndex = i;
					break;
				}
			}
			mResolutionText.setText(mResolutionList.get(mCurResolutionIndex));
						
			mFrameRateList.clear();
			int maxFps=mEncodeCapOption.FPSMax;
			// Frame rates are 1 through FPSMax; for example FPSMax 25 gives 25 entries, and a
			// stored 30 fps is shown as 25 with index 24.
			for (int i = 1; i <= maxFps; i++) {
				mFrameRateList.add(i);
			}
			
			int curFps = (int)mEncodeItem.stuVideoFormat.nFrameRate;
			if (curFps > maxFps) {
				curFps = maxFps;
			}
			mCurFrameRateIndex = curFps - 1;
			mFrameRateText.setText(String.valueOf(curFps));
			
			// The bit rate control value is used directly as the index into the bit rate type
			// list.
			int bitControl = mEncodeItem.stuVideoFormat.emBitRateControl;
			mCurBitRateTypeIndex = bitControl;
			
			//JPEG编码格式下 码流控制模式只支持定码流
			if (stringEncodeType.equals("MJPEG")) {
				setQualiyEnable(false);
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(
						R.array.remote_chn_bit_rate_type)[0]);
				mCurBitRateTypeIndex = 0;
			}else{
				setQualiyEnable(true);
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(
						R.array.remote_chn_bit_rate_type));
			}
			
			//定码流控制模式下无图像质量
			if (mCurBitRateTypeIndex == 0) {
				setQualiyEnable(false);
			}						
			mBitRateControlText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));
			
			// Quality is stored one-based; for example 3 gives index 2, and the result is clamped
			// into the list range.
			int quality = mEncodeItem.stuVideoFormat.emImageQuality -1;
			mCurQualityIndex = quality;
			if (quality > mQualityList.size() - 1)
				quality = mQualityList.size() - 1;
			if (quality < 0)
				quality = 0;
			mCurQualityIndex = quality;
			mQualityText.setText(mQualityList.get(quality));
			

			int bitRate=mEncodeItem.stuVideoFormat.nBitRate;
			int mMinBitRate = mEncodeCapOption.BitRateMin;
			int mMaxBitRate = mEncodeCapOption.BitRateMax;
			// The displayed bit rate is clamped into the capability range, for example 8000 with a
			// 4000 maximum shows 4000; validBitRate later writes the field back to the manager.
			if (bitRate < mMinBitRate) {
				bitRate = mMinBitRate;
			}							
			if (bitRate > mMaxBitRate) {
				bitRate = mMaxBitRate;
			}
			mBitRatText.setText(String.valueOf(bitRate));
			
		}else
			clesrView();						
	}
	
	private void setQualiyEnable(boolean enable){
		if (!enable) {
			mQualityLayout.setVisibility(View.GONE);
		} else {
			mQualityLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Encode type, resolution and frame rate are sent to EncodeManager with device and channel and
	 * show the loading dialog, which only onGetEncodeConfig or onSetEncodeConfigEX hide in this
	 * class.
	 */
	private void updateEncodeType(int position) {
		showProgressDialog(R.string.common_msg_get_cfg,false);
		String type = mEncodeTypeList.get(position);
		EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, type);
	}
	
	private void updateResolution(int position) {
		showProgressDialog(R.string.common_msg_get_cfg,false);
		String resoluton = mResolutionList.get(position);
		EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, resoluton);
	}	
	
	private void updateFramerate(int position) {
		showProgressDialog(R.string.common_msg_get_cfg,false);
		int framerate = mFrameRateList.get(position);
		EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain, framerate);
	}
	
	/**
	 * Bit rate control and quality are only set on the manager for the current stream, with the
	 * view updated at once and no dialog.
	 */
	private void updateBitRateControl(int position) {
		mCurBitRateTypeIndex = position;
		EncodeManager.instance().updateBitRateControl(mIsMain, position);
		mBitRateControlText.setText(mBitRateTypeList.get(position));
		if (position == 0) {
			setQualiyEnable(false);
		} else {
			setQualiyEnable(true);
		}
	}
	
	private void updateQuality(int position) {
		mCurQualityIndex = position;
		EncodeManager.instance().updateQuality(mIsMain, position);
		mQualityText.setText(mQualityList.get(position));
	}
	
	/**
	 * 选择通道
	 * */
	private void choseChannel() {
		String[] channelNames = new String[mChannelTitles.size()];
		mChannelTitles.toArray(channelNames);
		
		Intent intent = new Intent();
		// The picker gets the titles, with the current channel as the single usefulChannel entry;
		// the choice returns as request 100.
		intent.putExtra("type", 100);
		intent.putExtra("channelNames", channelNames);
		intent.putExtra("usefulChannel", new int[] {mCurChannel});
		intent.setClass(ChannelConfigActivity.this, ChannelChooseActivity.class);	
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * 主/辅码流切换：通道名称保存->填入码率判断->标签选择联动
	 * */	
	private void setTabChanged() {		
		if (mEncodeInfo!=null) {
			// The edited name is stored in mChannelNames first so insertView refills the name
			// field with it after the switch instead of the old value.
			mChannelNames.set(mCurChannel, mChannelNameText.getText().toString().trim());
			// The current stream's bit rate must pass and is written to the manager before
			// switching; on failure the tab stays where it is.
			if (validBitRate(mIsMain)) {
				validBitRate(mIsMain);
				mIsMain = !mIsMain;
				insertView(mIsMain,mCurChannel);
			}
		}		
	}
	/**
	 * 校验填入的码率，合法时更新到编码配置
	 * */
	private boolean validBitRate(Boolean isMain){
		boolean ret = true;
		// An empty field shows a toast and fails; missing info or capabilities fail without a
		// message.
		if((mBitRatText.getText().toString() == null)
				|| (mBitRatText.getText().toString().trim().length() <= 0)) {
			showToast(getString(R.string.remote_chn_bit_rate_not_null));
			mBitRatText.requestFocus();
			ret = false;			
		} else {
			if (mEncodeCapabilities == null || mEncodeInfo == null){
				ret = false;
			}else{
				EncodeCapOption mCapOption;				
				if (isMain) {
					mCapOption = mEncodeCapabilities.mainFormat[0];
				} else {
					mCapOption = mEncodeCapabilities.extraFormat[0];
				}
				if (mBitRateLayout.getVisibility() != View.GONE) {
					try {
						// The entry must parse as an integer inside the range; for example min 100
						// and max 4000 reject 5000 with a range toast, and non-numeric text shows
						// error 20001.
						int curBitRate = Integer.valueOf(mBitRatText.getText().toString().trim());
						int min = mCapOption.BitRateMin;
						int max =  mCapOption.BitRateMax;
						String msg = getString(R.string.remote_chn_bit_rate_range)
								+ " " + min + "~" + max;
						if (curBitRate > max || curBitRate < min) {
							showToast(msg);
							mBitRatText.requestFocus();
							ret = false;
						}else{
							// Only a valid value is pushed to the manager, so a failed check
							// leaves the previous bit rate in place.
							EncodeManager.instance().updateBitRate(mIsMain, curBitRate);
						}
					} catch (Exception e) {
						showToast(ErrorHelper.getError(20001, this));
						mBitRatText.requestFocus();
						ret = false;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * 验证通道名称合法性
	 * 1.不能为空
	 * 2.判断通道名合法性
	*/
	private boolean validChannelName() {
		// Valid means non-empty after trimming, accepted by stringFilter, and at most 64 UTF-8
		// bytes; for example 22 three-byte characters make 66 bytes and are rejected.
		boolean ret = false;
		if ((mChannelNameText.getText().toString() == null)
				|| (mChannelNameText.getText().toString().trim().length() <= 0)) {
			showToast(R.string.remote_chn_chn_name_null);
			mChannelNameText.requestFocus();
		} else {
			try {
				if(UIUtility.stringFilter(mChannelNameText.getText().toString()) == false)
				{
					showToast(R.string.common_name_invalid);
					mChannelNameText.requestFocus();
					return ret;
				}
				byte[] barray = mChannelNameText.getText().toString().trim().getBytes("utf-8");
				if(barray.length > 64)
				{
					showToast(R.string.remote_chn_chn_name_too_long);
					mChannelNameText.requestFocus();
					return ret;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = true;
		}

		return ret;
	}
	
	private void updateVideoEnable() {
		if (mEncodeInfo != null) {
			// Toggles video; turning it off also unselects and disables audio, while turning it on
			// re-enables audio but leaves it unselected.
			boolean select = mVideoCheckBox.isSelected() ? false : true;
			mVideoCheckBox.setSelected(select);
			if (!select){
				mAudioCheckBux.setSelected(false);
				mAudioCheckBux.setEnabled(false);
			}	
			else
				mAudioCheckBux.setEnabled(true);
			EncodeManager.instance().updateVideoEnable(mIsMain, select);
		}
	}
	
	private void updateAudioEnable() {
		if (mEncodeInfo!=null) {
			boolean select = mAudioCheckBux.isSelected() ? false : true;
			mAudioCheckBux.setSelected(select);
			EncodeManager.instance().updateAudioEnable(mIsMain, select);
		}		
	}
	
	/**
	 * 打开选择窗口，支持以下5项
	 * 1.编码模式
	 * 2.分辨率
	 * 3.帧率
	 * 4.码流控制
	 * 5.图像质量
	 * */
	private void gotoSpinner(int id){
		if (mEncodeInfo != null) {
			// Each case fills the titles, the preselected index and the eventId that
			// onActivityResult uses to pick the matching update method.
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<Integer> selectedId = new ArrayList<Integer>();
			int eventId = 0;
			switch (id) {
			case R.id.encode_mode_lable:
				selectedId.add(mCurEncodeTypeIndex);
				titles.addAll(mEncodeTypeList);
				eventId = 108;
				break;
			case R.id.resolution_lable:
				selectedId.add(mCurResolutionIndex);
				titles.addAll(mResolutionList);
				eventId = 110;
				break;
			case R.id.framerate_lable:
				selectedId.add(mCurFrameRateIndex);
				List<String> stringFrameList = new ArrayList<String>();
				// Frame rates are kept as integers and converted to strings only for display.
				for (int temp : mFrameRateList) {
					stringFrameList.add(String.valueOf(temp));
				}
				titles.addAll(stringFrameList);
				eventId = 112;
				break;
			case R.id.bitrate_control_lable:
				selectedId.add(mCurBitRateTypeIndex);
				titles.addAll(mBitRateTypeList);
				eventId = 114;
				break;
			case R.id.quality_lable:
				selectedId.add(mCurQualityIndex);
				titles.addAll(mQualityList);
				eventId = 116;
				break;
			default:
				break;
			}

			Intent intent = new Intent();
			intent.putStringArrayListExtra("item_titles", titles);
			intent.putIntegerArrayListExtra("item_selected_ids", selectedId);
			intent.putExtra("eventId", eventId);
			intent.setClass(this, CommonSpinnerActivity.class);
			startActivityForResult(intent, 118);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			// The order matters: validBitRate runs first and pushes the bit rate to the manager
			// before the name is checked and the config is sent.
			if(!mIsDialogShow&&(mEncodeInfo!=null)&&validBitRate(mIsMain)&&validChannelName()){
				mIsDialogShow=true;
				showProgressDialog(R.string.common_msg_save_cfg,false);
				EncodeManager.instance().setEncodeConfigEX(mDevice, mCurChannel, mChannelNameText.getText().toString().trim(), mEncodeInfo);
			}			
			break;
		case R.id.channel_lable:
			choseChannel();
			break;
		case R.id.tab_main:
			if (!mIsMain)
				setTabChanged();
			break;
		case R.id.tab_sub:
			if (mIsMain)
				setTabChanged();
			break;		
		case R.id.encode_mode_lable:
		case R.id.resolution_lable:
		case R.id.framerate_lable:
		case R.id.bitrate_control_lable:
		case R.id.quality_lable:
			gotoSpinner(v.getId());
			break;
		case R.id.video_enable_btn:
			updateVideoEnable();
			break;
		case R.id.audio_enable_btn:
			updateAudioEnable();
			break;
		}
	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
		// If the screen is closing, only the dialog is dismissed and nothing is rendered.
		if (isFinishing()) {
			hindProgressDialog();
			return;
		}
		mEncodeInfo = encodeInfo;		
		mEncodeCapabilities= encodeCapabilities;			
		// Renders the tab currently selected; on failure clesrView empties the view and nulls the
		// stored info, blocking edits until a later load succeeds.
		if (result == 0) {
			insertView(mIsMain,mCurChannel);
		} else {
			clesrView();
			showToast(ErrorHelper.getError(20003, this));
		}
		hindProgressDialog();
	}

	@Override
	public void onSetEncodeConfig(int result) {
		
	}
	
	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCapabilities, VideoStandar videoStandar,
			ArrayList<String> chnNames) {

	}
	
	@Override
	public void onSetEncodeConfigEX(int result) {
		hindProgressDialog();
		if(isFinishing()) {
			return;
		}

		if (result == 0) {			
			// On success the new name is saved to the store for this device kind, the DAO channel
			// being found by device IP and channel number, then names and titles are reloaded.
			if(mDevice.getId() >= 1000000){
				ChannelEntity channelEntity = ChannelDao.getInstance(this, "default").getChannelBySNAndNum(mDevice.getIp(), mCurChannel);
				channelEntity.setName(mChannelNameText.getText().toString().trim());
				ChannelDao.getInstance(this, "default").updateChannel(channelEntity);				
			}else{
				ChannelManager.instance().updateChannelName(mChannelNameText.getText().toString().trim(), mDevice.getId(), mCurChannel);
			}
			getChannelNames();
			showToast(R.string.common_msg_save_cfg_success);
		} else if(result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, this));
		} else {
			showToast(ErrorHelper.getError(20004, this));
		}
		// Clearing the flag allows the next save.
		mIsDialogShow=false;
	}	

}
