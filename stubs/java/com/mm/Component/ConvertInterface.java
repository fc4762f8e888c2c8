// Stand-in for the native DAV-to-MP4 converter (com.mm.Component), which can't be had: it copies
// the recording's bytes into <dstDir><name>.mp4 (no real remuxing) and reports progress as it goes.
package com.mm.Component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConvertInterface {
    public static final int ERROR_FAILED = 5;

    private volatile boolean mPaused;

    /** Converts src into dstDir + name + ".mp4"; blocks until done, failed or paused. */
    public void ConvertDavToMp4(ConvertListener listener, String src, String dstDir, String name) {
        mPaused = false;
        File in = new File(src);
        File out = new File(dstDir, name + ".mp4");
        if (!in.isFile()) {
            listener.notifyError(ERROR_FAILED);
            return;
        }
        long total = in.length();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            int n;
            while (!mPaused && (n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                int position = (int) (done * 100 / total);
                if (position != reported) {
                    reported = position;
                    listener.notifyPosition(position);
                }
            }
        } catch (IOException e) {
            listener.notifyError(ERROR_FAILED);
            return;
        }
        if (mPaused) {
            out.delete();
        } else if (total == 0) {
            listener.notifyPosition(100);
        }
    }

    /** Stops the conversion in progress; its unfinished output is removed. */
    public void ConvertPause() {
        mPaused = true;
    }
}
