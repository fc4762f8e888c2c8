/*
 * A RelativeLayout cell that stacks a SurfaceView for video under overlay controls: open, replay
 * and refresh buttons, an offline text, a wait spinner and a help text. It also briefly flashes
 * direction and zoom indicator images in answer to fling and zoom gestures. Images, text and
 * backgrounds come from IResource, while every click and every surface lifecycle event is passed
 * to the parent CellWindow. mPlaying and mCellFocus together decide which background is painted
 * and whether the surface is visible. initCellPlayWindow attaches the controls on its first call
 * only; later calls reset their layout and visibility, and bShowImageFlag plus the Handler limit
 * gestures to one shown indicator at a time.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.uc.IResource.ResourceType;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

/**
 * Registered as its own SurfaceView's holder callback in the constructor, so the three surface
 * methods at the end of the class fire for this cell's surface.
 */
public class CellPlayWindow extends RelativeLayout implements SurfaceHolder.Callback

{

    /**
     * Receives every control click and surface event; its resource, not mResource, supplies the
     * focus and normal backgrounds used by showBackGround and showCellWindow.
     */
    private CellWindow mParent;

    /**
     * Created once in the constructor and kept for the life of the cell; it stays GONE until
     * playVideo, or showCellWindow while playing, makes it visible.
     */
    private SurfaceView mSurfaceView;

    // 是否已初始化

    private boolean mInitFlag = false;

    /**
     * Changed only by showFocus and lostFocus; showBackGround reads it to choose between the focus
     * and the normal background.
     */
    private boolean mCellFocus = false;

    // 更换图片时的定时器

    final Handler handler = new Handler();

    /**
     * Replaced by reInit; the controls read their images from it only during the first
     * initCellPlayWindow, while the indicators read it each time they are added or shown.
     */
    private IResource mResource;

    /**
     * Delay in milliseconds before showImage's posted runnable removes an indicator and clears
     * bShowImageFlag, so it is also the shortest gap between two accepted gestures.
     */
    private int mImageShowTime = 500;// 毫秒

    /**
     * The ten indicator views are built once in the constructor but are children only while
     * flashed: an addCloud method attaches one and the runnable posted by showImage detaches it.
     */
    private ImageView mLeftImage;// 摄像头向左移动

    private ImageView mLeftUpImage;// 摄像头向左上方移动

    private ImageView mLeftDownImage; // 摄像头向左下方移动

    private ImageView mRightImage; // 摄像头向右移动

    private ImageView mRightUpImage;// 摄像头向右上方移动

    private ImageView mRightDownImage; // 摄像头向右下方移动

    private ImageView mUpImage; // 摄像头向上移动

    private ImageView mDownImage; // 摄像头向下移动

    private ImageView mInImage; // 摄像头向里移动

    private ImageView mOutImage; // 摄像头向外移动

    private TextView mHelpBack;// 背景水印字体

    /**
     * One instance is shared by the open, replay, refresh and progress views, so they sit centred
     * on top of each other; refreshLayout swaps in a new instance, and mBottomLayoutParams gets
     * its top margin in onSizeChanged.
     */
    private RelativeLayout.LayoutParams mCenterLayoutParams; // 控制按钮放置

    // 中间的layoutParams

    private RelativeLayout.LayoutParams mOfflineLayoutParams; // 控制按钮放置

    // 中间的layoutParams

    private RelativeLayout.LayoutParams mBottomLayoutParams; // 控制按钮放置

    // 底部的layoutParams

    private TextView mOfflineView;// 离线提示控件

    private ImageView mReflashView;// 刷新控件

    private ImageView mReplayView;// 播放视频按钮

    private ImageView mOpenView;// 开启视频按钮

    private ProgressBar mProgressBar;// 等待进度条

    // 是否要进行摇头指示的显示

    boolean bShowImageFlag = false;

    /**
     * Clears the gesture state so that onFling and onZoom accept the next gesture at once instead
     * of waiting mImageShowTime.
     */
    public void removeAllMsgHandle()
    {
        if (handler != null)
        {
            // This drops every pending runnable, including the ones showImage posts, so any
            // indicator still attached is detached here and bShowImageFlag is cleared.
            handler.removeCallbacksAndMessages(null);
            // Only VISIBLE views are passed to removeView; a shown indicator that the runnable
            // already detached is ignored, because a ViewGroup skips views that are not its
            // children.
            removeViews(mLeftImage, mLeftDownImage, mLeftUpImage, mRightImage, mRightDownImage, mRightUpImage,
                    mUpImage, mDownImage, mInImage, mOutImage);
            bShowImageFlag = false;
        }
    }

    /**
     * Builds every child view but attaches none of them; initCellPlayWindow adds the controls and
     * the addCloud methods add the indicators, so only the offline text gets its content here.
     */
    public CellPlayWindow(Context context, IResource res, CellWindow win)
    {
        super(context);

        mResource = res;
        mParent = win;

        mOutImage = new ImageView(getContext());
        mInImage = new ImageView(getContext());

        mLeftImage = new ImageView(getContext());
        mLeftUpImage = new ImageView(getContext());
        mLeftDownImage = new ImageView(getContext());
        mRightImage = new ImageView(getContext());
        mRightUpImage = new ImageView(getContext());
        mRightDownImage = new ImageView(getContext());
        mUpImage = new ImageView(getContext());
        mDownImage = new ImageView(getContext());

        mHelpBack = new TextView(getContext());

        mCenterLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCenterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCenterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // CENTER_IN_PARENT centres the offline text the same way the two rules above do, but in
        // its own instance, which refreshLayout keeps.
        mOfflineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mOfflineLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Only horizontal centring here; the vertical position comes from the top margin set in
        // onSizeChanged.
        mBottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // 10 dp of horizontal and 2 dp of vertical padding around the help text, converted to
        // pixels for the screen density.
        mHelpBack.setPadding(CommonUtils.dp2Px(getContext(), 10), CommonUtils.dp2Px(getContext(), 2),
                CommonUtils.dp2Px(getContext(), 10), CommonUtils.dp2Px(getContext(), 2));
        // Each control's click goes through onControlClick, which passes its ControlType to the
        // parent cell.
        mHelpBack.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onControlClick(ControlType.Control_Help);
            }
        });

        mOfflineView = new TextView(getContext());
        mOfflineView.setTextSize(15);
        // The offline text is filled from the resource here, once; reInit does not set it again.
        mResource.setOfflineText(mOfflineView);

        mReflashView = new ImageView(getContext());
        mReflashView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onControlClick(ControlType.Control_Reflash);
            }
        });

        mReplayView = new ImageView(getContext());
        mReplayView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onControlClick(ControlType.Control_Replay);
            }
        });

        mOpenView = new ImageView(getContext());
        mOpenView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onControlClick(ControlType.Control_Open);
            }
        });

        mSurfaceView = new SurfaceView(getContext());

        // With this view registered as the callback, surfaceCreated, surfaceChanged and
        // surfaceDestroyed relay the surface lifecycle to the parent cell.
        mSurfaceView.getHolder().addCallback(this);

        // Requests a 32-bit RGBA pixel format for the surface buffer.
        mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        mProgressBar = new ProgressBar(getContext());

    }

    public IResource getCusResource()
    {
        return mResource;
    }

    /**
     * True between playVideo and stopVideo; showCellWindow and showBackGround use it to decide
     * between showing the surface and hiding it behind a background.
     */
    private boolean mPlaying;

    /**
     * Zeroing the surface background's alpha lets the video frames show through it; stopVideo
     * restores it to 255.
     */
    public void playVideo()
    {
        hideOpenBtn();
        mSurfaceView.setVisibility(VISIBLE);
        if (mSurfaceView.getBackground() != null)
        {
            mSurfaceView.getBackground().setAlpha(0);
        }
        mPlaying = true;
    }

    public void stopVideo()
    {
        // mPlaying must be cleared before showBackGround runs, since that method hides the surface
        // only when not playing.
        mPlaying = false;
        if (mSurfaceView != null && mSurfaceView.getBackground() != null)
        {
            mSurfaceView.getBackground().setAlpha(255);
        }
        showBackGround();
    }

    public void onControlClick(ControlType control)
    {
        mParent.onControlClick(control);
    }

    /**
     * Swaps the resource and runs initCellPlayWindow again, which after its first call only resets
     * layouts and visibility and then stops video.
     */
    public void reInit(IResource res, IMessage msg)
    {

        mResource = res;
        initCellPlayWindow();
    }

    /**
     * Acts only on a change from unfocused: the surface state is refreshed first, then mCellFocus
     * is set so showBackGround paints the focus background.
     */
    protected void showFocus()
    {

        if (!mCellFocus)
        {

            showCellWindow();

            mCellFocus = true;

            showBackGround();

            // Only below API 19 (KitKat) are the overlays raised here; bringToFront moves each one
            // to the end of the child list, so mReplayView, raised last, ends on top.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                mOfflineView.bringToFront();
                mReflashView.bringToFront();
                mOpenView.bringToFront();
                mProgressBar.bringToFront();
                mReplayView.bringToFront();
            }
        }
    }

    /**
     * Acts only on a change from focused, so repeated calls do not repaint the background.
     */
    protected void lostFocus()
    {
        if (mCellFocus)
        {
            mCellFocus = false;
            showBackGround();
        }

    }

    /**
     * While playing, shows the surface with a transparent background; otherwise it paints the
     * parent's normal background onto the surface without changing its visibility.
     */
    protected void showCellWindow()
    {
        if (mPlaying)
        {
            mSurfaceView.setVisibility(VISIBLE);
            if (mSurfaceView.getBackground() != null)
            {
                mSurfaceView.getBackground().setAlpha(0);
            }
        }
        else
        {
            mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);
        }
    }

    protected void hidPlayWindow()
    {
        mSurfaceView.setVisibility(GONE);
    }

    public SurfaceView getSurfaceView()
    {
        return mSurfaceView;
    }

    /**
     * Returns a sixth of the shorter side, for example 60 px for a 600 by 360 cell; when both
     * sides are equal the height is used, which gives the same value.
     */
    public int getImageSize()
    {
        if (getHeight() > getWidth())
        {
            return getWidth() / 6;
        }
        return getHeight() / 6;
    }

    /**
     * On the first call it attaches the controls in a fixed order; on later calls it only resets
     * their layout and visibility. Both paths end with 1 px padding and stopVideo.
     */
    public void initCellPlayWindow()
    {

        if (!mInitFlag)
        {

            // Set before the views are added, so a second call can never add the same children
            // twice, which addView would reject.
            mInitFlag = true;

            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            mSurfaceView.setLayoutParams(lwp);

            mSurfaceView.setVisibility(View.GONE);

            mOpenView.setLayoutParams(mCenterLayoutParams);
            mOpenView.setVisibility(View.VISIBLE);
            mResource.setControlImage(ResourceType.Open_Image, mOpenView);

            mReplayView.setLayoutParams(mCenterLayoutParams);
            mReplayView.setVisibility(View.GONE);
            mResource.setControlImage(ResourceType.Replay_Image, mReplayView);

            mReflashView.setLayoutParams(mCenterLayoutParams);
            // In door mode the hidden control is GONE and takes no layout space; otherwise it is
            // INVISIBLE and keeps its space.
            mReflashView.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            mOfflineView.setLayoutParams(mOfflineLayoutParams);
            mOfflineView.setVisibility(View.GONE);
            mResource.setControlImage(ResourceType.Reflash_Image, mReflashView);

            mHelpBack.setLayoutParams(mBottomLayoutParams);
            mHelpBack.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
            mResource.setControlText(ResourceType.HelpBack_Text, mHelpBack);

            mProgressBar.setLayoutParams(mCenterLayoutParams);
            mProgressBar.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            // Children added later draw on top: the offline text lies under the surface and the
            // help text on top, until bringToFront reorders them.
            addView(mOfflineView);
            addView(mSurfaceView);
            addView(mOpenView);
            addView(mReplayView);
            addView(mReflashView);
            addView(mProgressBar);
            addView(mHelpBack);

            // The resource paints this layout's own background before showBackGround later
            // replaces it with the focus or normal one.
            mResource.setPlayWinBackground(this);

            mOpenView.bringToFront();

        }
        else
        {
            // Already attached: only layout params and visibility are reset, and no images are
            // read again from mResource.
            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            mSurfaceView.setLayoutParams(lwp);

            mReflashView.setLayoutParams(mCenterLayoutParams);
            mReflashView.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            mHelpBack.setLayoutParams(mBottomLayoutParams);
            mHelpBack.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            mOpenView.setLayoutParams(mCenterLayoutParams);
            mOpenView.setVisibility(View.VISIBLE);

            mReplayView.setLayoutParams(mCenterLayoutParams);
            mReplayView.setVisibility(View.GONE);

            mOfflineView.setLayoutParams(mOfflineLayoutParams);
            mOfflineView.setVisibility(View.GONE);

            mProgressBar.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
            mProgressBar.setLayoutParams(mCenterLayoutParams);
            mOpenView.bringToFront();

        }
        // The 1 px padding on each side leaves a border where this layout's own background, set by
        // showBackGround, shows around the full-size surface.
        setPadding(1, 1, 1, 1);
        // Always leaves the cell in the stopped state, with the background matching the current
        // focus.
        stopVideo();

    }

    /**
     * Reapplies layout params without touching visibility; the centre params are rebuilt while the
     * bottom ones are reused, so the help text keeps the margin from onSizeChanged.
     */
    public void refreshLayout()
    {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mSurfaceView.setLayoutParams(lwp);
        mCenterLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCenterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCenterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mOfflineView.setLayoutParams(mOfflineLayoutParams);
        mReflashView.setLayoutParams(mCenterLayoutParams);
        mOpenView.setLayoutParams(mCenterLayoutParams);
        mReplayView.setLayoutParams(mCenterLayoutParams);
        mProgressBar.setLayoutParams(mCenterLayoutParams);
        mHelpBack.setLayoutParams(mBottomLayoutParams);
        setPadding(1, 1, 1, 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Puts the help text three quarters of the way down: for h = 400 the top margin is 300 px,
        // and setting the params again requests a new layout.
        mBottomLayoutParams.topMargin = h * 3 / 4;
        mHelpBack.setLayoutParams(mBottomLayoutParams);
    }

    /**
     * Does nothing before the first init. The offline text takes the centre params here instead of
     * its own, and the help text is pinned 30 dp above the bottom until the next onSizeChanged
     * puts mBottomLayoutParams back on it.
     */
    public void showDefaultView()
    {
        if (mInitFlag)
        {

            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mSurfaceView.setLayoutParams(lwp);

            RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            clwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            clwp.addRule(RelativeLayout.CENTER_VERTICAL);

            mReflashView.setLayoutParams(clwp);
            mReflashView.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            mOpenView.setLayoutParams(clwp);
            mOpenView.setVisibility(View.VISIBLE);

            mOfflineView.setLayoutParams(clwp);
            mOfflineView.setVisibility(View.GONE);

            mReplayView.setLayoutParams(clwp);
            mReplayView.setVisibility(View.GONE);

            mProgressBar.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
            mProgressBar.setLayoutParams(clwp);

            RelativeLayout.LayoutParams hwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            hwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            hwp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hwp.bottomMargin = CommonUtils.dp2Px(getContext(), 30);

            mHelpBack.setLayoutParams(hwp);
            mHelpBack.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);

            mOpenView.bringToFront();

        }
    }

    /**
     * Left edge, vertically centred, hidden until showImage. ViewGroup.addView throws if the view
     * already has a parent, so the indicator must have been removed since it was last shown.
     */
    public void addCloudLeftImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_VERTICAL);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeftImage.setLayoutParams(clwp);
        mLeftImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftImage, mLeftImage);
        addView(mLeftImage);
    }

    /**
     * Right edge, vertically centred; attached and then flashed the same way as the left
     * indicator.
     */
    public void addCloudRightImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_VERTICAL);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightImage.setLayoutParams(clwp);
        mRightImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightImage, mRightImage);
        addView(mRightImage);
    }

    /**
     * Top edge, horizontally centred.
     */
    public void addCloudUpImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mUpImage.setLayoutParams(clwp);
        mUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_UpImage, mUpImage);
        addView(mUpImage);
    }

    /**
     * Bottom edge, horizontally centred.
     */
    public void addCloudDownImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDownImage.setLayoutParams(clwp);
        mDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_DownImage, mDownImage);
        addView(mDownImage);
    }

    /**
     * Top-left corner, from two ALIGN_PARENT rules.
     */
    public void addCloudLeftUpImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mLeftUpImage.setLayoutParams(clwp);
        mLeftUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
        addView(mLeftUpImage);
    }

    /**
     * Bottom-left corner.
     */
    public void addCloudLeftDownImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLeftDownImage.setLayoutParams(clwp);
        mLeftDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
        addView(mLeftDownImage);
    }

    /**
     * Top-right corner.
     */
    public void addCloudRightUpImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRightUpImage.setLayoutParams(clwp);
        mRightUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
        addView(mRightUpImage);
    }

    /**
     * Bottom-right corner.
     */
    public void addCloudRightDownImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clwp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRightDownImage.setLayoutParams(clwp);
        mRightDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
        addView(mRightDownImage);
    }

    /**
     * The in and out indicators share the same centred spot, the same place as the open button.
     */
    public void addCloudInImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clwp.addRule(RelativeLayout.CENTER_VERTICAL);
        mInImage.setLayoutParams(clwp);
        mInImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_InImage, mInImage);
        addView(mInImage);
    }

    public void addCloudOutImage()
    {
        RelativeLayout.LayoutParams clwp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clwp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clwp.addRule(RelativeLayout.CENTER_VERTICAL);
        mOutImage.setLayoutParams(clwp);
        mOutImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_OutImage, mOutImage);
        addView(mOutImage);
    }

    /**
     * Attaches the out indicator and flashes it for mImageShowTime.
     */
    public void showCloudOutImage()
    {
        addCloudOutImage();
        showImage(ResourceType.Cloud_OutImage, mOutImage);
    }

    public void showCloudInImage()
    {
        addCloudInImage();
        showImage(ResourceType.Cloud_InImage, mInImage);
    }

    /**
     * Sets both sides to getImageSize and assigns the params only when either side differs, so
     * unchanged views trigger no new layout. The cast needs RelativeLayout params, such as those
     * built by the addCloud methods.
     */
    public void setImageViewSize(ImageView iv)
    {
        LayoutParams lp = (LayoutParams) iv.getLayoutParams();
        if (lp.width != getImageSize() || lp.height != getImageSize())
        {
            lp.width = getImageSize();
            lp.height = getImageSize();
            iv.setLayoutParams(lp);
        }
    }

    /**
     * Sets the image again, shows the view and raises it above the video. The posted runnable
     * removes it after mImageShowTime ms and clears bShowImageFlag, which lets onFling and onZoom
     * accept gestures again.
     */
    private void showImage(ResourceType type, final ImageView image)

    {
        mResource.setControlImage(type, image);
        image.setVisibility(VISIBLE);
        image.bringToFront();

        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                bShowImageFlag = false;
                removeView(image);
            }
        }, mImageShowTime);
    }

    /**
     * Only views whose visibility is VISIBLE are removed; others are left as they are.
     */
    private void removeViews(View... views)

    {
        for (View v : views)
        {
            if (v.getVisibility() == VISIBLE)
            {
                removeView(v);
            }
        }
    }

    /**
     * Removes the eight direction indicators only; bShowImageFlag and any pending removal are left
     * in place, so gestures stay ignored until that runnable runs.
     */
    public void hideAllCloudImage()
    {
        removeViews(mLeftImage, mLeftDownImage, mLeftUpImage, mRightImage, mRightDownImage, mRightUpImage, mUpImage,
                mDownImage);
    }

    /**
     * Drops the gesture while an indicator is shown. Otherwise it sets the flag, then attaches and
     * flashes the matching image; for example, Left_up uses the top-left corner image.
     */
    public void onFling(Direction direction)
    {
        if (bShowImageFlag)
        {
            return;
        }
        bShowImageFlag = true;
        switch (direction)
        {
        case Up:
            addCloudUpImage();
            showImage(ResourceType.Cloud_UpImage, mUpImage);
            break;
        case Down:
            addCloudDownImage();
            showImage(ResourceType.Cloud_DownImage, mDownImage);
            break;
        case Left:
            addCloudLeftImage();
            showImage(ResourceType.Cloud_LeftImage, mLeftImage);
            break;
        case Right:
            addCloudRightImage();
            showImage(ResourceType.Cloud_RightImage, mRightImage);
            break;
        case Left_up:
            addCloudLeftUpImage();
            showImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
            break;
        case Left_down:
            addCloudLeftDownImage();
            showImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
            break;
        case Right_up:
            addCloudRightUpImage();
            showImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
            break;
        case Right_down:
            addCloudRightDownImage();
            showImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
            break;
        default:
            break;
        }
    }

    /**
     * Shares bShowImageFlag with onFling, so a zoom indicator also blocks flings until it is
     * removed, and the reverse.
     */
    public void onZoom(ZoomType zoom)
    {
        if (bShowImageFlag)
        {
            return;
        }
        bShowImageFlag = true;
        if (zoom == ZoomType.ZOOM_IN)
        {
            showCloudInImage();
        }
        else if (zoom == ZoomType.ZOOM_OUT)
        {
            showCloudOutImage();
        }
    }

    /**
     * Hides the replay, refresh, progress and open controls and leaves the offline text and help
     * text as they are.
     */
    public void hideAllBtn()
    {
        hideReplayBtn();
        hideRefreshBtn();
        hideWaitProgress();
        hideOpenBtn();
    }

    public void hideReplayBtn()
    {
        mReplayView.setVisibility(GONE);
    }

    public void showReplayBtn()
    {
        mReplayView.setVisibility(VISIBLE);
        mReplayView.bringToFront();
    }

    /**
     * The refresh, help, progress and open hide methods follow the door-mode rule: GONE in door
     * mode, otherwise INVISIBLE.
     */
    public void hideRefreshBtn()
    {
        mReflashView.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
    }

    public void showRefreshBtn()
    {
        mReflashView.setVisibility(VISIBLE);
        mReflashView.bringToFront();
    }

    public void hideHelpBack()
    {
        mHelpBack.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
    }

    public void showHelpBack()
    {
        mHelpBack.setVisibility(VISIBLE);
        mHelpBack.bringToFront();
    }

    /**
     * True only when the spinner is VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    public boolean isWaitProgressVisibility()
    {
        return mProgressBar.getVisibility() == VISIBLE;
    }

    public void hideWaitProgress()
    {
        mProgressBar.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
    }

    /**
     * Raised to the top so the spinner draws above the surface and the other centred controls.
     */
    public void showWaitProgress()
    {
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.bringToFront();
    }

    public void hideOpenBtn()
    {
        mOpenView.setVisibility(PlayWindow.isDoorMode ? View.GONE : View.INVISIBLE);
    }

    public void showOpenBtn()
    {
        mOpenView.setVisibility(VISIBLE);
        mOpenView.bringToFront();
    }

    public void showOfflineView()
    {
        mOfflineView.setVisibility(VISIBLE);
        mOfflineView.bringToFront();
    }

    /**
     * Uses GONE in every mode, unlike the door-mode-dependent hide methods.
     */
    public void hideOfflineView()
    {
        mOfflineView.setVisibility(GONE);
    }

    /**
     * Paints this layout with the parent resource's focus or normal background. When not playing,
     * it also hides the surface and gives the surface the same background.
     */
    protected void showBackGround()
    {
        if (mCellFocus)
        {
            mParent.getCusResource().setSurfaceFocusBackground(this);
        }
        else
        {
            mParent.getCusResource().setSurfaceNormalBackground(this);
        }

        if (!mPlaying && mSurfaceView != null)
        {
            mSurfaceView.setVisibility(View.GONE);
            if (mCellFocus)
            {
                mParent.getCusResource().setSurfaceFocusBackground(mSurfaceView);
            }
            else
            {
                mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);
            }
        }
    }

    /**
     * The three holder callbacks only relay to the parent cell; surfaceChanged passes width and
     * height but not the format.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mParent.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        mParent.onSurfaceChanged(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mParent.onSurfaceDestroyed(holder);
    }

}
