package co.ronash.pushe.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: upstream and notification messages, and the collected data waiting to be sent
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pushe.db";
    /**
     * Raising this runs onUpgrade on existing databases. That method does nothing, so existing
     * tables would keep their old columns.
     */
    private static final int DATABASE_VERSION = 1;

    private static volatile DatabaseHelper mInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null)
                    mInstance = new DatabaseHelper(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _upstream_n_notif_table (gcm_msg_id TEXT, msg_type INTEGER, "
                + "msg_create_date TEXT, msg_create_time INTEGER, msg_data TEXT)");
        // AUTOINCREMENT keeps ids rising even after rows are deleted, so ids follow the order of
        // insertion.
        db.execSQL("CREATE TABLE _collection_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "col_json TEXT, col_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there is one version of the schema so far
    }
}
