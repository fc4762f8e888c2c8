/*
 * Collects media file paths from local folders, pairs them with thumbnail paths from the system
 * media store, and copies single files or whole folders. The listing methods filter a directory by
 * a lowercase name suffix, sort the matches by descending path, and recurse into matching
 * subdirectories. They append their results to lists the caller passes in. The grouping variant
 * also builds a map from a dashed key, which getPathName makes from the first eight characters of
 * each name, to the paths that share it; it relies on the descending order to keep each group
 * contiguous. The remaining methods copy bytes through streams, a MediaStore insert or FileChannel
 * transfers.
 */
package com.mm.android.direct.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mm.android.dahua.utility.LogHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class FileUtils
{

    /**
     * Appends to listFilePath instead of replacing it. A null path adds nothing, and so does a
     * path that is not a readable directory, because listFiles then returns null.
     */
    public static void getFilePath(String filePath, ArrayList<String> listFilePath, final String str)
    {
        if (null == filePath)
        {
            return;
        }
        File f = new File(filePath);

        File[] files = f.listFiles(new FileFilter()
        {

            @Override
            public boolean accept(File pathname)
            {
                // Only the name is lowercased, not str, so str must be lowercase to match
                // anything. A directory is visited only when its own name also ends with str.
                if (pathname.getName().toLowerCase().endsWith(str))
                {
                    return true;
                }
                return false;
            }

        });

        if (files != null)
        {
        	// List文件排序
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public int compare(File file1, File file2)
                {
                    // The reversed arguments give descending path order, so "b.mp4" sorts before
                    // "a.mp4".
                    return file2.compareTo(file1);
                }
            });

            for (File file : files)
            {
                if (file.isDirectory())
                {
                    // Recursion appends to the same list, so nested matches appear at the point
                    // where their directory falls in the sorted order.
                    getFilePath(file.getPath(), listFilePath, str);

                }
                else
                {
                    listFilePath.add(file.getPath());
                }
            }
        }

    }

    /**
     * @param filePath 数据文件原始路径
     * @param fileName 指定一个文件名称
     * @param mimeType 文件MIME类型
     */
    public static void copyPrivateToDownload(Context context, String filePath, String fileName, String mimeType)
    {
    	// Runs only on API 29 and later, where MediaStore.Downloads and RELATIVE_PATH exist; on
    	// older versions it returns without copying anything.
    	if (Build.VERSION.SDK_INT < 29) {
            return;
        }
    	
    	ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        // The copy goes into a fixed folder under the shared Download collection, named by
        // fileName and tagged with mimeType.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,"Download/ExampleVendor/gCMOB/Record Files/mp4/");
        Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the row cannot be created. In that case no output stream is
        // opened and the copy loop is skipped.
        Uri insertUri = resolver.insert(contentUri, values);
        InputStream ist = null;
        OutputStream ost = null;
        try {
            ist = new FileInputStream(new File(filePath));
            if(insertUri != null) {
            	ost = resolver.openOutputStream(insertUri);
            }
            if(ost != null) {
                // Copies in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int byteCount = 0;
                while ((byteCount = ist.read(buffer)) != -1) {
                    ost.write(buffer, 0, byteCount);
                }
            }
        }catch (IOException e) {
        } finally {
            // Closes whichever streams were actually opened, the input first.
            try {
                if(ist != null) {
                    ist.close();
                }
                if(ost != null) {
                    ost.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Lists video files through the suffix filter, then builds one picture path per video by
     * replacing every occurrence of strVideo with strPic. For example, "/v/a.mp4" becomes
     * "/v/a.jpg" for ".mp4" and ".jpg", and a thumbnail is looked up for that picture path. The
     * loop covers all of listVideoPath, including entries it held before the call, so the three
     * lists stay index-aligned only if they start aligned.
     */
    public static void getFilePath(Context context, String filePath, ArrayList<String> listVideoPath,
                                   ArrayList<String> listVideoPicPath, ArrayList<String> listVideoThumbPath,
                                   final String strVideo, final String strPic)
    {
        getFilePath(filePath, listVideoPath, strVideo);

        for (int i = 0; i < listVideoPath.size(); i++)
        {
            String str = listVideoPath.get(i).replace(strVideo, strPic);
            listVideoPicPath.add(str);
            listVideoThumbPath.add(getThumbPath(context, str));
        }

    }

    /**
     * Uses the same filter, sort and recursion as the simpler overload, but files at this level
     * also get a thumbnail entry and a place in listMap. Files inside subdirectories go through
     * the simpler overload, so they are added only to listFilePath.
     */
    public static void getFilePath(Context context, String filePath, ArrayList<String> listFilePath,
                                   ArrayList<String> listFileThumbPath, HashMap<String, ArrayList<String>> listMap,
                                   final String str)
    {
        if (null == filePath)
        {
            return;
        }
        File f = new File(filePath);

        File[] files = f.listFiles(new FileFilter()
        {

            @Override
            public boolean accept(File pathname)
            {
                if (pathname.getName().toLowerCase().endsWith(str))
                {
                    return true;
                }
                return false;
            }

        });

        if (files != null)
        {
            // List文件排序
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public int compare(File file1, File file2)
                {
                    return file2.compareTo(file1);
                }
            });
            int len = files.length;
            // Groups rely on the sort placing files with the same name prefix next to each other.
            // A group is stored when the prefix changes, and the last one after the loop.
            String tempName = "";
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < len; i++)
            {
                File file =  files[i];
                if (file.isDirectory())
                {
                    getFilePath(file.getPath(), listFilePath, str);

                }
                else
                {
                    listFilePath.add(file.getPath());
                    listFileThumbPath.add(getThumbPath(context, file.getPath()));
                    String path = file.getPath();
                    // The group key comes from the first eight characters of the file name; see
                    // getPathName.
                    String fileName = getPathName(path);
                    if (TextUtils.isEmpty(tempName))
                    {
                        tempName = fileName;
                    }

                    if ( fileName.equals(tempName))
                    {
                        tempList.add(path);
                    }
                    else
                    {
                        // A copy is stored because tempList is cleared and reused for the next
                        // group right after this.
                        ArrayList<String> tempPathList = new ArrayList<>();
                        tempPathList.addAll(tempList);
                        listMap.put(tempName, tempPathList);
                        tempName = fileName;
                        tempList.clear();
                        tempList.add(path);
                    }
                }
            }
            // The last group is stored after the loop, as the last entry may be a directory.
            if (!tempList.isEmpty())
            {
                // Here the working list itself is stored, since nothing reuses it afterwards.
                listMap.put(tempName, tempList);
            }
        }
    }

    /**
     * Looks up the image's media-store id by its exact DATA path, then the thumbnail row for that
     * id. If the first query returns no cursor, or the thumbnail lookup finds no row, the given
     * path is returned unchanged.
     */
    private static String getThumbPath(Context context, String picFilePath)
    {
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String thumbPath = picFilePath;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, selection, new String[]{picFilePath}, null);
        // Stays -1 when no image row matches the path, and the thumbnail query is then run with
        // "-1".
        int imageId = -1;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }
            cursor.close();
            selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA}, selection, new String[]{String.valueOf(imageId)}, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }
                cursor.close();
            }
        }
        return thumbPath;
    }

    /**
     * Takes the eight characters after the last '/' and inserts dashes after the fourth and sixth,
     * so "/d/12345678_a.jpg" gives "1234-56-78". A name shorter than eight characters makes
     * substring throw StringIndexOutOfBoundsException. A path with no '/' is read from its first
     * character.
     */
    public static String getPathName(String path)
    {
        int index = path.lastIndexOf("/") + 1;
        String temp = path.substring(index, index + 4) + "-" + path.substring(index + 4, index + 6) + "-"
                + path.substring(index + 6, index + 8);
        return temp;
    }

    /**
     * Returns the size in kilobytes with up to two decimals and a "k" suffix, so 1536 bytes gives
     * "1.5k". Returns null if the file cannot be opened or read.
     */
    public static String getFileSize(String filePath)
    {
        String str = null;
        FileInputStream fis = null;
        try
        {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            DecimalFormat df = new DecimalFormat("#.##");
            // Dividing by 1024.0 keeps the fraction, which integer division would drop.
            double size = fis.available() / 1024.0;
            fis.close();
            fis = null;
            return str = df.format(size) + "k";

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Copies src into dst, creating or truncating dst, in chunks of at most 20 MB and returns the
     * elapsed time in milliseconds. Any I/O failure is thrown to the caller.
     */
    public static final long forTransfer(File src, File dst) throws Exception
    {
        final long start = (new Date()).getTime();
        FileInputStream fileInputStream = new FileInputStream(src);
        FileOutputStream fileOutputStream = new FileOutputStream(dst);
        FileChannel inputChannel = fileInputStream.getChannel();
        FileChannel outputChannel = fileOutputStream.getChannel();
        // 每次最多传输20MB
        while (inputChannel.position() != inputChannel.size())
        {
            // The chunk size is 20 × 1,048,576 = 20,971,520 bytes, and the last chunk is cut to
            // what remains; a 50 MB file copies as 20, 20 and 10 MB.
            int count = 20 * 1048576;
            if ((inputChannel.size() - inputChannel.position()) < (20 * 1048576))
            {
                count = (int) (inputChannel.size() - inputChannel.position());
            }
            // transferTo with an explicit position does not move the input channel, so the
            // position is advanced by hand here; without that step the loop would never end.
            inputChannel.transferTo(inputChannel.position(), count, outputChannel);
            inputChannel.position(inputChannel.position() + count);
        }
        // Closing each channel also closes the stream it came from.
        inputChannel.close();
        outputChannel.close();
        return (new Date()).getTime() - start;
    }


    /**
     * Recursively copies every entry of oldPath into newPath, creating newPath first. Subfolders
     * recurse with "/"-joined paths, and entries that are missing, are not files or cannot be read
     * are logged and skipped. Any exception stops the whole copy at that point and is only
     * printed.
     */
    public static void copyFolder(String oldPath, String newPath)
    {

        try
        {
            File newFile = new File(newPath);
            // A failed mkdirs is only logged and the copy carries on; any file written into the
            // missing folder then throws into the catch below.
            if (!newFile.exists() && !newFile.mkdirs()) {
                LogHelper.d("blue","copyFolder: cannot create directory.",null);
            }
            File file = new File(oldPath);
            String[] files = file.list();
            File temp = null;
            for (String file1 : files) {

                // A separator is added only when oldPath lacks a trailing one, so both "a/" and
                // "a" give "a/x".
                if (oldPath.endsWith(File.separator))
                {
                    temp = new File(oldPath + file1);
                }
                else
                {
                    temp = new File(oldPath + File.separator + file1);
                }
                if (temp.isDirectory())
                { // 如果是子文件夹
                    copyFolder(oldPath + "/" + file1, newPath + "/" + file1);

                }
                else if (!temp.exists())
                {
                    LogHelper.d("blue","copyFolder:  oldFile not exist.",null);
                }
                else if (!temp.isFile())
                {
                    LogHelper.d("blue","copyFolder:  oldFile not file.",null);
                }
                else if (!temp.canRead())
                {
                    LogHelper.d("blue","copyFolder:  oldFile cannot read.",null);
                }
                else
                {
                    // Each file is written under newPath with the same name, overwriting any
                    // existing file, in 1024-byte chunks.
                    FileInputStream fileInputStream = new FileInputStream(temp);
                    FileOutputStream fileOutputStream = new FileOutputStream(newPath
                            + "/" + temp.getName());
                    LogHelper.d("blue","copyFolder: file name = " + temp.getName(),null);
                    byte[] buffer = new byte[1024];

                    int byteRead;

                    while ((byteRead = fileInputStream.read(buffer)) != -1)
                    {
                        fileOutputStream.write(buffer, 0, byteRead); // 文件写入
                    }
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

        }

    }
        catch (Exception e)
    {
        e.printStackTrace();

    }

}
}
