package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Receives each code that a ZxingView decodes, with a grey thumbnail of the frame it was read from and that
 * thumbnail's scale to the frame.
 */
public interface IHandleDecodeListener {
    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
