package com.google.zxing.client.android;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of a ZxingView: shows its preview on the view's surface and hands single preview frames to the
 * decoder.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private Camera mCamera;
    private boolean mPreviewing;
    private int mFrameWidth;
    private int mFrameHeight;

    /** Opens the first back camera onto the surface, turned to the display rotation given (a Surface.ROTATION_*). */
    void open(SurfaceHolder holder, int displayRotation) throws IOException {
        if (mCamera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        while (id < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            id++;
        }
        if (id == Camera.getNumberOfCameras()) {
            throw new IOException("No back camera");
        }
        Camera camera = Camera.open(id);
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation((info.orientation - displayRotation * 90 + 360) % 360);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
        mCamera = camera;
    }

    void close() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** Sends the next preview frame to the handler as message {@code what}: obj the NV21 bytes, arg1/arg2 its size. */
    void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, mFrameWidth, mFrameHeight, data).sendToTarget();
                }
            });
        }
    }

    /** Switches the torch on or off; true when it is on now, false when it is off or the camera has none. */
    public boolean flashHandler() {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        return on;
    }
}
