// Stand-in for the listener of the native DAV-to-MP4 converter (com.mm.Component): the converter
// reports through it.
package com.mm.Component;

public abstract class ConvertListener {
    /** Progress of the file being converted, 0 to 100. */
    public abstract void notifyPosition(int position);

    /** 2 unsupported file, 5 or 6 failed, 7 no room left on the storage. */
    public abstract void notifyError(int error);
}
