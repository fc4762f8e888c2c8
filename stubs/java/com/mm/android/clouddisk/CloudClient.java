/* Stand-in for the cloud-disk server and its client library (sign-in, listing, thumbnails,
 * ranged download, delete, share links), which can't be had here. Its accounts, with their
 * passwords, are its settings accounts.properties beside this class. Each account's disk is a folder
 * under the setting clouddisk.root (system property, default <tmp>/clouddisk) that it fills with
 * sample channel folders of .jpg snapshots and .dav records on first sign-in; a share link is a
 * fresh token under the base URL clouddisk.shareurl. The Handler arguments are not used. */
package com.mm.android.clouddisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class CloudClient {
    public static final String Type_SkyDrive = "SkyDrive";

    private static File sDisk;
    private static final Set<String> sStopped = Collections.synchronizedSet(new HashSet<String>());

    /** Signs in with an account of accounts.properties and its password, and opens that account's disk. */
    public static synchronized boolean login(Handler handler, String type, String account, String password) {
        Properties accounts = new Properties();
        try (InputStream in = CloudClient.class.getResourceAsStream("accounts.properties")) {
            accounts.load(in);
        } catch (IOException e) {
            return false;
        }
        if (account == null || password == null || !password.equals(accounts.getProperty(account))) {
            return false;
        }
        File disk = new File(System.getProperty("clouddisk.root",
                System.getProperty("java.io.tmpdir") + "/clouddisk"), account);
        if (!disk.exists()) {
            makeSamples(disk);
        }
        sDisk = disk;
        return true;
    }

    /** Lists a folder as {"Files":[{"Path","Length","IsDir"}]}; null when it does not exist. */
    public static String getFileList(Handler handler, String path) {
        File dir = toLocal(path);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        try {
            JSONArray list = new JSONArray();
            for (File f : files) {
                JSONObject entry = new JSONObject();
                entry.put("Path", (path.endsWith("/") ? path : path + "/") + f.getName());
                entry.put("Length", f.isDirectory() ? 0 : f.length());
                entry.put("IsDir", f.isDirectory());
                list.put(entry);
            }
            return new JSONObject().put("Files", list).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean deleteFile(Handler handler, String path) {
        File f = toLocal(path);
        return f != null && f.isFile() && f.delete();
    }

    /**
     * Copies bytes [begin, end) of the cloud file to localPath (appending when begin > 0; 0, 0 is
     * the whole file), reporting each block to info. Returns 0 when done, -1 when stopped, 1 on
     * failure.
     */
    public static int startDownload(Handler handler, String localPath, String url, double begin, double end,
                                    DownInfo info) {
        sStopped.remove(url);
        File src = toLocal(url);
        if (src == null || !src.isFile()) {
            return 1;
        }
        long from = (long) begin;
        long to = end > 0 ? Math.min((long) end, src.length()) : src.length();
        try (RandomAccessFile in = new RandomAccessFile(src, "r");
             OutputStream out = new FileOutputStream(localPath, from > 0)) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (from < to) {
                if (sStopped.remove(url)) {
                    return -1;
                }
                int n = in.read(buf, 0, (int) Math.min(buf.length, to - from));
                if (n < 0) {
                    return 1;
                }
                out.write(buf, 0, n);
                from += n;
                info.NotifyDownInfo(n);
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    public static void stopDownload(Handler handler, String url) {
        if (url != null) {
            sStopped.add(url);
        }
    }

    /**
     * Writes a JPEG of the picture named by json {Path, Quality, Height, Width} scaled to
     * Width x Height; false when it cannot be read or the result exceeds maxSize bytes.
     */
    public static boolean getThumbnailFile(Handler handler, String localPath, String json, int maxSize) {
        try {
            JSONObject req = new JSONObject(json);
            File src = toLocal(req.getString("Path"));
            Bitmap bmp = src == null ? null : BitmapFactory.decodeFile(src.getPath());
            if (bmp == null) {
                return false;
            }
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, req.getInt("Width"), req.getInt("Height"), true);
            File out = new File(localPath);
            try (OutputStream os = new FileOutputStream(out)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, req.getInt("Quality"), os);
            }
            if (out.length() > maxSize) {
                out.delete();
                return false;
            }
            return true;
        } catch (JSONException | IOException e) {
            return false;
        }
    }

    /** Answers {"Url": link} for json {Path, Locale, ShortUrl}; null when the file is unknown. */
    public static String shareFile(Handler handler, String json) {
        try {
            String path = new JSONObject(json).getString("Path");
            File f = toLocal(path);
            if (f == null || !f.isFile()) {
                return null;
            }
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            return new JSONObject().put("Url",
                    System.getProperty("clouddisk.shareurl", "http://localhost/share/") + token).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static synchronized File toLocal(String path) {
        if (sDisk == null || path == null || path.contains("..")) {
            return null;
        }
        return new File(sDisk, path);
    }

    /** Two channels, each with today's and yesterday's folders: snapshots, and records below. */
    private static void makeSamples(File disk) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int ch = 1; ch <= 2; ch++) {
            for (int d = 0; d < 2; d++) {
                File date = new File(disk, String.format(Locale.US, "Channel%02d/%s", ch,
                        day.format(new Date(System.currentTimeMillis() - d * 86400000L))));
                File video = new File(date, "video");
                video.mkdirs();
                for (int i = 1; i <= 2; i++) {
                    String name = String.format(Locale.US, "ch%d_%d_%02d", ch, d, i);
                    Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(colors[(ch + d + i) % colors.length]);
                    try (OutputStream os = new FileOutputStream(new File(date, name + ".jpg"))) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    } catch (IOException ignored) {
                    }
                    byte[] record = new byte[64 * 1024 * i];
                    for (int b = 0; b < record.length; b++) {
                        record[b] = (byte) (b * 31 + ch);
                    }
                    try (OutputStream os = new FileOutputStream(new File(video, name + ".dav"))) {
                        os.write(record);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
