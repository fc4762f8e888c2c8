package com.mm.android.clouddisk;

import java.io.Serializable;

/**
 * A listed cloud file with its local state: whether it is already downloaded and whether the user
 * has selected it.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String fileName;
    public long length;
    public boolean isDir;
    public boolean isHaveDownLoad;
    public boolean isSelected;
}
