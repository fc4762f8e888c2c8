/*
 * Keeps alarm messages in the messages table of the shared DBHelper database: it inserts them,
 * marks them checked, reads them by device serial or id, counts them and deletes them by several
 * keys. Each method locks on DBHelper.instance(), the same object MemoryChannelManager locks, so
 * statements from both run one at a time. Booleans are stored as 1 or 0 and read back as non-zero
 * tests. The readers and counters catch exceptions and return what they had, while inserts,
 * updates and deletes let exceptions reach the caller.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessagesManager {

    private static MessagesManager messageManager;

    /**
     * Creates the one shared instance on first use; the class holds no other state, so the
     * instance only groups the queries.
     */
    public static synchronized MessagesManager instance() {
        if (null == messageManager) {
            messageManager = new MessagesManager();
        }

        return messageManager;
    }

    public void addMessage(Messages message) {
        synchronized (DBHelper.instance()) {
            // The %s slots are filled with fixed column names below; the values go through the
            // eight ? placeholders in the same order.
            String sql = "INSERT INTO messages(%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?)";
            sql = String.format(
                    Locale.US,
                    sql,"sn",
                    "devicename",
                    "uid", "channelnum", "alarmtype", "alarmtime", "checked",
                    "alarmenable");
            // The serial goes into the sn column, which getMessageBySN, getMessageCountBySN and
            // the deletes filter on.
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] { message.getDeviceSN(),
                    message.getDeviceName(), message.getUid(),
                    message.getChannelNum(), message.getAlarmType(),
                    message.getAlarmTime(), message.getChecked() ? 1 : 0,
                    message.isAlarmEnable() ? 1 : 0 });
        }
    }

    public void updateMessage(Messages message) {
        synchronized (DBHelper.instance()) {
            // Only the checked column of the row whose id matches is changed; an id with no row
            // changes nothing.
            String sql = "UPDATE messages SET %s=? where %s=?";
            sql = String.format(Locale.US, sql, "checked", "id");
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] {
                    message.getChecked(), message.getId() });
        }
    }

    public List<Messages> getMessageBySN(String deviceSN) {
        synchronized (DBHelper.instance()) {
            List<Messages> messages = new ArrayList<Messages>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM messages WHERE sn = ? ORDER BY id DESC",
                                new String[] { deviceSN });
                Messages message;
                while (cursor.moveToNext()) {
                    message = new Messages();
                    // Columns are looked up by name, so the order of columns in the table does not
                    // matter here.
                    message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    message.setDeviceSN(cursor.getString(cursor
                            .getColumnIndex("sn")));
                    message.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    message.setChannelNum(cursor.getInt(cursor
                            .getColumnIndex("channelnum")));
                    message.setAlarmType(cursor.getString(cursor
                            .getColumnIndex("alarmtype")));
                    message.setAlarmTime(cursor.getString(cursor
                            .getColumnIndex("alarmtime")));
                    // Any non-zero value reads as true, matching the 1 or 0 written by addMessage.
                    message.setChecked(cursor.getInt(cursor
                            .getColumnIndex("checked")) != 0);
                    message.setAlarmEnable(cursor.getInt(cursor
                            .getColumnIndex("alarmenable")) != 0);
                    messages.add(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messages;
        }
    }

    public Messages getMessageByID(int messageID) {
        synchronized (DBHelper.instance()) {
            // Created before the query, so a missing id or a failed query still returns a Messages
            // object with its fields unset rather than null.
            Messages message = new Messages();
            String sql = "select * from messages where id = ?";
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(sql, new String[] { messageID + "" });
                while (cursor.moveToNext()) {
                    message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    message.setDeviceSN(cursor.getString(cursor
                            .getColumnIndex("sn")));
                    message.setDeviceName(cursor.getString(cursor
                            .getColumnIndex("devicename")));
                    message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    message.setChannelNum(cursor.getInt(cursor
                            .getColumnIndex("channelnum")));
                    message.setAlarmType(cursor.getString(cursor
                            .getColumnIndex("alarmtype")));
                    message.setAlarmTime(cursor.getString(cursor
                            .getColumnIndex("alarmtime")));
                    message.setChecked(cursor.getInt(cursor
                            .getColumnIndex("checked")) != 0);
                    message.setAlarmEnable(cursor.getInt(cursor
                            .getColumnIndex("alarmenable")) != 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return message;
        }
    }

    public int getAllMessageCount() {
        synchronized (DBHelper.instance()) {
            int messagesCount = 0;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT COUNT(*) FROM messages", null);
                // COUNT(*) always yields one row; the 0 default remains only if the query throws.
                if (cursor.moveToFirst()) {
                    messagesCount = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messagesCount;
        }
    }

    public int getMessageCountBySN(String sn) {
        synchronized (DBHelper.instance()) {
            int messagesCount = 0;
            String sql = "SELECT COUNT(*) FROM messages where sn = ?";
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { sn });
                // Example: three rows with sn "A" give 3, and a serial with no rows gives 0.
                if (cursor.moveToFirst()) {
                    messagesCount = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messagesCount;
        }
    }

    public void deleteMessageItemByFirst() {
        synchronized (DBHelper.instance()) {
            // Removes the single row with the smallest id, the one getMessageBySN lists last; on
            // an empty table min(ID) is NULL and no row matches.
            String sql = "DELETE FROM messages WHERE ID = (select min(ID) from messages)";
            DBHelper.instance().getDatabase().execSQL(sql);
        }
    }

    public void deleteMessageByDeviceSN(String sn) {
        synchronized (DBHelper.instance()) {
            String sql = "DELETE FROM messages where sn = ?";
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] { sn });
        }
    }

    public void deleteMessageByDeviceSNAndChannelNum(String sn, int channelNum) {
        synchronized (DBHelper.instance()) {
            // The channel number is passed as text because selection arguments are strings.
            DBHelper.instance()
                    .getDatabase()
                    .delete("messages",
                            "sn=? and channelnum =?",
                            new String[] { sn, String.valueOf(channelNum) });
        }
    }

    public void deleteMessageByID(int messageID) {
        synchronized (DBHelper.instance()) {
            // Unlike the other deletes, the id is written into the statement text instead of bound
            // as an argument.
            String sql = String.format("DELETE FROM messages where ID = %s",
                    messageID);
            DBHelper.instance().getDatabase().execSQL(sql);
        }
    }
}
