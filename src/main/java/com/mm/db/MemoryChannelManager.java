/*
 * Stores and reads a saved channel selection in the prechannels table of the shared DBHelper
 * database. Every method locks on DBHelper.instance(), so its work does not interleave with other
 * code locking that object. Reading goes from getMemoryChannel to parseChannelMsg, which drops
 * stored ids with no matching channel in ChannelDao or ChannelManager. Writes take a
 * MemoryChannel's split value and message text, and report failure as false.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;

import com.mm.db.dao.ChannelDao;

import java.util.ArrayList;
import java.util.List;

public class MemoryChannelManager {

    private static MemoryChannelManager memoryChannelManager;

    private Context mContext;

    /**
     * Creates the shared instance on the first call only; the context passed then is kept, and
     * contexts given on later calls are ignored.
     */
    public static synchronized MemoryChannelManager instance(Context mContext) {
        if (null == memoryChannelManager) {
            memoryChannelManager = new MemoryChannelManager(mContext);
        }

        return memoryChannelManager;
    }

    /**
     * Public, so callers can also build instances apart from the shared one; parseChannelMsg needs
     * the context to reach ChannelDao.
     */
    public MemoryChannelManager(Context context) {
        this.mContext = context;
    }

    public MemoryChannel getMemoryChannel() {
        synchronized (DBHelper.instance()) {
            List<MemoryChannel> channels = new ArrayList<MemoryChannel>();

            Cursor cursor = null;
            MemoryChannel channel = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM prechannels", null);

                // Every row overwrites channel, so the result is the last row read; with no rows,
                // or an exception before the first row finishes, null is returned.
                while (cursor.moveToNext()) {
                    channel = new MemoryChannel();
                    // Columns are read by position: 1 holds the split value and 2 the comma list
                    // of ids.
                    channel.setSplite(cursor.getInt(1));
                    String channelMsg = cursor.getString(2);
                    List<Integer> channelIDS = parseChannelMsg(channelMsg);
                    channel.setChannelIds(channelIDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return channel;
        }
    }

    public boolean addMemoryChannel(MemoryChannel memoryChannel) {
        synchronized (DBHelper.instance()) {
            boolean result = false;
            try {
                String sql = "INSERT INTO prechannels(split,memorymsg) VALUES(?,?)";
                // Any exception leaves result false instead of reaching the caller.
                DBHelper.instance().getDatabase().execSQL(sql, new Object[]{memoryChannel.getSplite(), memoryChannel.getMemoryMsg()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public boolean upDateMemoryChannel(MemoryChannel memoryChannel) {
        synchronized (DBHelper.instance()) {
            boolean result = false;
            try {
                // There is no WHERE clause, so every row of prechannels takes these values; on an
                // empty table nothing changes and true is still returned.
                String sql = "UPDATE prechannels SET split=?, memorymsg=?";
                DBHelper.instance().getDatabase().execSQL(sql, new Object[]{memoryChannel.getSplite(), memoryChannel.getMemoryMsg()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Turns a text such as "3, 1000005" into ids, keeping only those that still resolve to a
     * channel. Empty entries are skipped; any other entry that is not a number throws here, and the exception ends
     * getMemoryChannel's loop in its catch.
     */
    private List<Integer> parseChannelMsg(String channelMsg) {
        // Called from getMemoryChannel with this lock already held; Java monitors are reentrant,
        // so the same thread enters again without blocking.
        synchronized (DBHelper.instance()) {
            List<Integer> channelIds = new ArrayList<Integer>();
            String[] idsMsg = channelMsg.split(",");
            Integer id;
            ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
            for (int i = 0; i < idsMsg.length; i++) {
                if (idsMsg[i].trim().length() == 0) continue;
                id = Integer.parseInt(idsMsg[i].trim());
                // ids from 1000000 upward refer to stored channel entities, lower ids to live channels
                if (id >= 1000000) {
                    // Example: 1000005 is looked up as entity 5 and kept only if found, while 3 is
                    // looked up in ChannelManager.
                    if (null == channelDao.getChannelEntityById(id - 1000000)) {
                        continue;
                    }
                } else {
                    if (null == ChannelManager.instance().getChannelByID(id)) {
                        continue;
                    }
                }
                channelIds.add(id);
            }
            return channelIds;
        }
    }
}
