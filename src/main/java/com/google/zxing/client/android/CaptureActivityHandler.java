/*
 * Drives the scan as a message loop across two threads. This handler runs on the main looper and
 * owns the state, and a HandlerThread named decode runs zxing on each frame. A frame request goes
 * through CameraManager.requestPreviewFrame to the decode handler, and decode posts decode_failed
 * or decode_succeeded back here. A failure asks for the next frame, while a success leaves the
 * loop idle in SUCCESS. After quitSynchronously sets DONE, every message is dropped.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.captureview.R;

/**
 * Runs the scan of a ZxingView: starts the preview, decodes preview frames one at a time on its own thread until one
 * holds a code, and hands that to the view. It then waits for restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * PREVIEW while frames are requested and decoded, SUCCESS after a code went to the view, DONE
     * once quitSynchronously ran.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private static final class Decoded {
        final Result result;
        final Bitmap barcode;
        final float scaleFactor;

        Decoded(Result result, Bitmap barcode, float scaleFactor) {
            this.result = result;
            this.barcode = barcode;
            this.scaleFactor = scaleFactor;
        }
    }

    private final ZxingView mView;
    private final CameraManager mCameraManager;
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecodeHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Starts in SUCCESS so that the constructor's restartPreviewAndDecode passes its check, moves
     * to PREVIEW and asks for the first frame.
     */
    private State mState = State.SUCCESS;

    CaptureActivityHandler(ZxingView view, CameraManager cameraManager) {
        // Results are handled on the main thread, where the view and its listener are called.
        super(Looper.getMainLooper());
        mView = view;
        mCameraManager = cameraManager;
        // The thread must be started first, because getLooper only yields a looper for a started
        // thread.
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        if (mState == State.DONE) {
            return;
        }
        if (msg.what == R.id.decode_succeeded) {
            mState = State.SUCCESS;
            Decoded decoded = (Decoded) msg.obj;
            mView.handleDecode(decoded.result, decoded.barcode, decoded.scaleFactor);
        } else if (msg.what == R.id.decode_failed) {
            mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
        } else if (msg.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        }
    }

    /** Resumes decoding after a code was handed on; does nothing while frames are still being decoded. */
    public void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            mCameraManager.startPreview();
            mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
        }
    }

    void quitSynchronously() {
        mState = State.DONE;
        mCameraManager.stopPreview();
        mDecodeThread.quit();
        try {
            // Waits at most 500 ms for a frame still being decoded; if interrupted, the flag is
            // set again for the caller.
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before stopping, so none reaches the view after
        // shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void decode(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            obtainMessage(R.id.decode_failed).sendToTarget();
            return;
        } finally {
            // Runs on success and failure alike, so no state from decodeWithState carries into the
            // next frame.
            mReader.reset();
        }
        int thumbWidth = source.getThumbnailWidth();
        Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), thumbWidth, source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        // scaleFactor is thumbnail width over frame width: a 640-pixel thumbnail of a 1280-pixel
        // frame gives 0.5.
        obtainMessage(R.id.decode_succeeded, new Decoded(result, barcode, (float) thumbWidth / width)).sendToTarget();
    }
}
