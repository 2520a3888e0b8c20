/*
 * Keeps one table of message ids for notifications and upstream messages, used to detect
 * duplicates and to hold pending upstream payloads as JSON. A single lazily created instance
 * shares one writable handle obtained from DatabaseHelper. Every insert first calls isMsgExists
 * and returns 0 for an id that is already stored. removeOutDatedMsg drives cleanup: rows older
 * than a day are handed to GcmHandler for another send attempt with an incremented try counter,
 * and then deleted.
 */
package co.ronash.pushe.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.network.GcmHandler;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.Utility;

import java.util.Date;

/**
 * Stores notification and upstream message records in the local SQLite database.
 */
public class NotifAndUpstreamMsgsDbOperation {
    /* Singleton pattern */
    private volatile static NotifAndUpstreamMsgsDbOperation mInstance = null;
    /**
     * Opened in the constructor. Every method except open and close uses it directly and assumes
     * it is open.
     */
    private SQLiteDatabase database;
    private Context mContext;
    private DatabaseHelper dbHelper;

    private NotifAndUpstreamMsgsDbOperation(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        // The application context is kept so the long-lived singleton does not hold a
        // shorter-lived context.
        mContext = context.getApplicationContext();
        open();
    }

    public static NotifAndUpstreamMsgsDbOperation getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully constructed instance. Only the first caller's context is used; contexts passed
        // later are ignored.
        if (mInstance == null) {
            synchronized (NotifAndUpstreamMsgsDbOperation.class) {
                if (mInstance == null) {
                    mInstance = new NotifAndUpstreamMsgsDbOperation(context);
                }
            }
        }
        return mInstance;
    }

    public void open() throws SQLException {
        // Reopens only when no handle exists yet or the previous one was closed, for example after
        // close().
        if (database == null || (database != null && !database.isOpen())) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        if ((database != null) && database.isOpen()) {
            database.close();
        }
    }

    public boolean isMsgExists(String gcmMsgId) {
        String strQuery = "SELECT * FROM _upstream_n_notif_table t "
                + "WHERE t.gcm_msg_id = ?";
        Cursor cursor = database.rawQuery(strQuery, new String[]{String.valueOf(gcmMsgId)});
        // True when at least one row matches. The cursor is closed before returning, so no cursor
        // leaks on either outcome.
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    /**
     * Sets one column on every row with this id. Any failure, including an unknown column name, is
     * swallowed, so callers get no signal.
     */
    public void updateNotifMsg(String msgId, String columnName, String value) {
        try {
            String where = "gcm_msg_id = ?";
            ContentValues values = new ContentValues();
            values.put(columnName, value);
            database.update("_upstream_n_notif_table", values, where, new String[]{String.valueOf(msgId)});
        } catch (Exception e) {
            //Suppress ex
        }
    }

    /**
     * Returns the parsed msg_data of the first matching row. Returns null when no row matches or
     * the stored content cannot be parsed.
     */
    public Pack findMsg(String gcmMessageId) {
        String strQuery = "SELECT * FROM "
                + "_upstream_n_notif_table" + " t "
                + "WHERE t."
                + "gcm_msg_id"
                + " = ?";
        Cursor cursor = database.rawQuery(strQuery, new String[]{String.valueOf(gcmMessageId)});
        Pack notData = null;
        if (cursor.moveToFirst()) {
            String jsonStr = cursor.getString(cursor
                    .getColumnIndex("msg_data"));
            try {
                notData = Pack.fromJson(jsonStr);
            } catch (Exception e) {
                //Ignore
            }
        }
        cursor.close();
        return notData;
    }

    /**
     * Returns 0 for a duplicate id, the new row id on success, and -1 when the insert throws.
     * msg_type is left unset when the message has no type.
     */
    public long insertMsg(UpstreamMessage msg) {
        if (isMsgExists(msg.getMessageId())) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", msg.getMessageId());
        if (msg.getMessageType() != null) {
            values.put("msg_type", msg.getMessageType().getTypeCode());
        }
        values.put("msg_create_date", getDate());
        values.put("msg_create_time", new Date().getTime());
        values.put("msg_data", msg.toPack().toJson());
        try {
            long insertId = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (insertId == -1) {
                Logger.debug("Inserting message to android sqlite DB failed.");
            }
            return insertId;
        } catch (SQLException e) {
            Logger.warning("Inserting message errored: " + e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Same return contract as the UpstreamMessage variant. Here the row is always typed
     * REFACTORED_UPSTREAM and the payload comes from the given pack.
     */
    public long insertMsg(Pack pack, String messageId) {
        if (isMsgExists(messageId)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", messageId);
        values.put("msg_type", UpstreamMessage.Type.REFACTORED_UPSTREAM.getTypeCode());
        values.put("msg_create_date", getDate());
        values.put("msg_create_time", new Date().getTime());
        values.put("msg_data", pack.toJson());
        try {
            long insertId = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (insertId == -1) {
                Logger.debug("Inserting message to android sqlite DB failed.");
            }
            return insertId;
        } catch (SQLException e) {
            Logger.warning("Inserting message errored: " + e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Defaults the date to today as yyyy-MM-dd and the time to the current epoch milliseconds.
     */
    public long insertNotifMsg(String gcmMsgId, int type) {
        return insertNotifMsg(gcmMsgId, type, getDate(), new Date().getTime());
    }

    /**
     * Stores only the id, type and timestamps with no msg_data. Such rows fail the null check in
     * retrySendingOutdatedMsgs, so they are deleted without a retry.
     */
    public long insertNotifMsg(String gcmMsgId, int type, String date, long time) {
        if (isMsgExists(gcmMsgId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", gcmMsgId);
        values.put("msg_type", type);
        values.put("msg_create_date", date);
        values.put("msg_create_time", time);
        try {
            long insertId = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (insertId == -1) {
                Logger.debug("Inserting notification messageId to android sqlite DB failed.");
            }
            return insertId;
        } catch (SQLException e) {
            Logger.warning("Error when inserting notification messageId "
                    + "to android sqlite DB: " + e.getMessage(), e);
            return -1;
        }
    }

    public int removeMsgByMsgId(String gcmMsgId) {
        String strFilter = "gcm_msg_id = ? ";
        String[] args = new String[]{gcmMsgId};
        int rowsDeleted = database.delete("_upstream_n_notif_table", strFilter, args);
        // Ids are expected to be unique, so any count other than one is logged. A count of zero
        // means the id was absent.
        if (rowsDeleted != 1) {
            Logger.debug("Removing MessageId=" + gcmMsgId
                    + " from android sqlite DB affected " + rowsDeleted + " rows");
        }
        return rowsDeleted;
    }

    /**
     * validTime is an epoch-millisecond cutoff, concatenated directly into the SQL. Every row
     * created before it is examined.
     */
    public void retrySendingOutdatedMsgs(long validTime) {
        String strQuery = "SELECT * FROM "
                + "_upstream_n_notif_table" + " t "
                + "WHERE t."
                + "msg_create_time"
                + " < "
                + validTime;
        Cursor cursor = database.rawQuery(strQuery, null);
        LogData logData = new LogData();
        int msgIndex = 0;
        while (cursor.moveToNext()) {
            String jsonStr = cursor.getString(cursor
                    .getColumnIndex("msg_data"));
            // Only payloads containing the marker key are retried. The try counter stored under a
            // Constants key is incremented before resending, so a message on its first retry goes
            // from 0 (the default when missing) to 1.
            if (jsonStr != null && jsonStr.contains(Constants.getVal(""))) {
                try {
                    Pack packed = Pack.fromJson(jsonStr);
                    if (packed != null && !packed.isEmpty()) {
                        int tryCount = packed.getInt(Constants.getVal(""), 0);
                        packed.putInt(Constants.getVal(""), tryCount + 1);
                        GcmHandler.retrySendingMessage(packed, mContext);
                        Logger.debug("Retry sending upstream message", new LogData("message", jsonStr));
                    }

                } catch (InvalidJsonException e) {
                    //Ignore message
                }
            }
            // Every outdated row, retried or not, is added to a single warning log entry.
            logData.put("msg #" + msgIndex, jsonStr);
            msgIndex++;
        }
        if (msgIndex > 0) {
            Logger.warning("List and Content of outdated upstream messages: ", logData);
        }
        cursor.close();
    }

    /**
     * Retries and then deletes upstream messages created more than one day ago.
     *
     * @return Number of rows deleted
     */
    public int removeOutDatedMsg() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, a row created 25 hours ago falls below
        // the cutoff and is retried, then deleted.
        long validTime = new Date().getTime() - (24 * 60 * 60 * 1000);
        // The retry must run before the delete, because the delete removes the very rows the retry
        // reads, using the same cutoff.
        retrySendingOutdatedMsgs(validTime);
        String[] whereArgs = new String[]{String.valueOf(validTime)};
        return database.delete("_upstream_n_notif_table",
                "msg_create_time" + " < ? ",
                whereArgs);
    }

    private String getDate() {
        return Utility.getFormattedDate(new Date(), "yyyy-MM-dd");
    }
}
