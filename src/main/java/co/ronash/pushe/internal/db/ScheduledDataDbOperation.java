/*
 * Buffers collected data records in the _collection_data table, each row holding a JSON or plain
 * string plus a collection type, and keeps a running byte total of stored payloads in KeyStore.
 * Records are added one at a time or as a batch inside a transaction, read back grouped by type
 * through selectAllData, and cleared by deleteAllData. Unlike the message table class, this is not
 * a singleton: each instance opens its own handle through DatabaseHelper.
 */
package co.ronash.pushe.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.HashMap;
import java.util.Map;

public class ScheduledDataDbOperation {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context mContext;

    public ScheduledDataDbOperation(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
        open();
    }

    private void open() throws SQLException {
        if (database == null || (database != null && !database.isOpen())) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns 0 for null data, -1 when the insert fails, and otherwise the new row id. Only
     * successful inserts add to the size total.
     */
    public long insertToCollection(Pack data, String collectionType) {
        if (data == null) {
            return 0;
        }
        String jsonStr = data.toJson();
        ContentValues values = new ContentValues();
        values.put("col_json", jsonStr);
        values.put("col_type", collectionType);
        long insertId = database.insert(
                "_collection_data",
                null,
                values);

        if (insertId == -1) {
            Logger.warning("Inserting data to CollectionDB failed.",
                    new LogData("collection-type", collectionType,
                            "Data", jsonStr));
        } else {
            // Size is counted in bytes of the platform default encoding, so non-ASCII text counts
            // for more than its character length.
            updateDatabaseSize(jsonStr.getBytes().length);
        }

        return insertId;
    }

    /**
     * Inserts every item in one transaction so the batch commits together. Each item is written as
     * a pack's JSON or, when it is not a pack, as its string value. Failed rows are logged and
     * skipped, and 1 is returned for any non-null list, including an empty one.
     */
    public long insertToCollection(ListPack data, String collectionType) {
        ContentValues values;
        String singleJson;
        long result;
        if (data == null) {
            return 0;
        }
        database.beginTransaction();
        for (int i = 0; i < data.size(); i++) {
            try {
                Pack pack = data.getPack(i);
                singleJson = pack.toJson();

            } catch (ClassCastException e) {
                singleJson = data.getString(i);
            }

            values = new ContentValues();
            values.put("col_json", singleJson);
            values.put("col_type", collectionType);
            result = database.insert(
                    "_collection_data",
                    null,
                    values);

            if (result == -1) {
                Logger.warning("Insert Transaction: Inserting data to CollectionDB failed.",
                        new LogData("collection-type", collectionType,
                                "Data", singleJson));
            } else {
                updateDatabaseSize(singleJson.getBytes().length);
            }

        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return 1;

    }

    /**
     * A null or empty string is rejected with 0. Otherwise the string is stored verbatim, with no
     * JSON check.
     */
    public long insertToCollection(String strJson, String collectionType) {
        if (strJson == null || strJson.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("col_json", strJson);
        values.put("col_type", collectionType);
        long insertId = database.insert(
                "_collection_data",
                null,
                values);

        if (insertId != -1)
            updateDatabaseSize(strJson.getBytes().length);

        return insertId;
    }

    /**
     * Read-modify-write of the stored total. For example, a 40-byte record added to a total of 100
     * stores 140. This method only ever adds to the total.
     */
    private void updateDatabaseSize(int newRecordSize) {
        int databaseSize = newRecordSize + KeyStore.getInstance(mContext).getInt("_$_sch_total_size", 0);
        KeyStore.getInstance(mContext).putInt("_$_sch_total_size", databaseSize);
    }

    /**
     * Returns the stored string for this row id, or an empty string when no row has that id.
     */
    public String findDataById(long id, String collectionType) {
        String selectQuery = "select * from " + "_collection_data"
                + " where " + "_id" + " = "
                + id;
        Cursor cursor = database.rawQuery(selectQuery, null);
        String strJson = "";
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                strJson = cursor.getString(cursor.getColumnIndex("col_json"));
            }
        } finally {
            cursor.close();
        }
        return strJson;

    }

    /**
     * Groups every row by col_type. Each value becomes a pack if it parses as JSON and is
     * otherwise added as a plain string, so one type's ListPack can mix both kinds.
     */
    public Map<String, ListPack> selectAllData() {
        String selectQuery = "select * from " + "_collection_data";
        Cursor cursor = database.rawQuery(selectQuery, null);
        Pack pack = new Pack();
        Map<String, ListPack> result = new HashMap<>();
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String strJson = cursor.getString(cursor
                            .getColumnIndex("col_json"));
                    String strType = cursor.getString(cursor
                            .getColumnIndex("col_type"));

                    if (!result.containsKey(strType)) {
                        result.put(strType, new ListPack());
                    }

                    try {
                        Pack packStr = Pack.fromJson(strJson);

                        result
                                .get(strType)
                                .addPack(packStr);
                    } catch (InvalidJsonException e) {
                        //Not json, so its a simple string
                        result
                                .get(strType)
                                .addString(strJson);
                    }
                    // The cursor is advanced by hand because the loop counts rows by index instead
                    // of moving the cursor in its condition.
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public void deleteAllData() {
        database.delete("_collection_data", null, null);
        // SQLite's VACUUM fails while a transaction is open on the connection, so this must not be
        // called from inside one.
        database.execSQL("VACUUM"); //Reclaim the space freed by the deletion
    }
}
