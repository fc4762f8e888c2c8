/*
 * Ties the camera to the activity lifecycle around a SurfaceView. The camera opens once onResume
 * has run and the preview surface exists, whichever comes last, and a CaptureActivityHandler is
 * then created to scan. onPause quits that handler and releases the camera. Codes come back
 * through handleDecode on the main thread, which beeps and forwards them to the listener. init
 * must run before onResume, since openCamera reads the activity's display rotation and
 * handleDecode calls the listener.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.zxing.captureview.R;

import java.io.IOException;

/**
 * The scanner view (layout capture): shows the back camera's preview and hands each decoded code to its
 * IHandleDecodeListener with a beep. Its activity calls init once, then onResume, onPause and onDestroy.
 */
public class ZxingView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "ZxingView";
    private final SurfaceView mPreviewView;
    private final CameraManager mCameraManager = new CameraManager();
    private CaptureActivityHandler mCaptureHandler;
    private Activity mActivity;
    private IHandleDecodeListener mListener;
    private boolean mHasSurface;
    private SoundPool mSoundPool;
    private int mBeepId;

    public ZxingView(Context context) {
        this(context, null);
    }

    public ZxingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.capture, this, true);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @SuppressWarnings("deprecation")
    public void init(Activity activity, IHandleDecodeListener listener) {
        mActivity = activity;
        mListener = listener;
        // The volume keys then adjust the music stream, which is the one the beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mBeepId = mSoundPool.load(activity, R.raw.beep, 1);
    }

    public void onResume() {
        SurfaceHolder holder = mPreviewView.getHolder();
        if (mHasSurface) {
            // The surface outlived the pause, so no surfaceCreated will come, and the camera is
            // opened here.
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    public void onPause() {
        // Clearing the handler quits its decode thread and lets the next openCamera start a fresh
        // one, since openCamera only creates a handler when none is set.
        setCaptureHandler(null);
        mCameraManager.close();
        if (!mHasSurface) {
            // With a live surface the callback stays registered, so surfaceDestroyed can still
            // clear mHasSurface.
            mPreviewView.getHolder().removeCallback(this);
        }
    }

    public void onDestroy() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public CaptureActivityHandler getCaptureHandler() {
        return mCaptureHandler;
    }

    /** Replacing the handler, or clearing it with null, stops the one it had. */
    public void setCaptureHandler(CaptureActivityHandler captureHandler) {
        if (mCaptureHandler != null && mCaptureHandler != captureHandler) {
            mCaptureHandler.quitSynchronously();
        }
        mCaptureHandler = captureHandler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        if (mSoundPool != null) {
            // Skipped once onDestroy has released the pool; the listener is still called.
            mSoundPool.play(mBeepId, 1f, 1f, 0, 0, 1f);
        }
        mListener.handleDecode(rawResult, barcode, scaleFactor);
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // getRotation gives a Surface.ROTATION_* quarter-turn count, which CameraManager
            // multiplies by 90 to get degrees.
            mCameraManager.open(holder, mActivity.getWindowManager().getDefaultDisplay().getRotation());
            if (mCaptureHandler == null) {
                mCaptureHandler = new CaptureActivityHandler(this, mCameraManager);
            }
        } catch (IOException | RuntimeException e) {
            // On failure no handler is created; the next onResume or surfaceCreated tries again.
            Log.w(TAG, "Camera not opened", e);
        }
    }
}
