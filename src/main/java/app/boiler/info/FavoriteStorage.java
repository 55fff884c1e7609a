package app.boiler.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.AppLog;

/**
 * Per-user favorite devices kept in a local SQLite database, one row per (dsn, user_email) pair.
 */
public class FavoriteStorage
{
    /**
     * Serializes the lookups and the add and remove writes, since each of them closes the shared
     * database when done. The helper below is created on first use and shared by every call.
     */
    private static final Object lock = new Object();
    private static FavoriteDbHelper dbHelper;

    private static class FavoriteDbHelper
        extends SQLiteOpenHelper
    {
        FavoriteDbHelper(Context context)
        {
            // The database file and its table are both named favorite_devices. Raising the version
            // number calls onUpgrade, which makes no schema changes.
            super(context, "favorite_devices", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Create the original schema (version 1)
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE favorite_devices (");
            builder.append("dsn TEXT, ");
            // There is no unique constraint, so the same (dsn, user_email) pair can be stored more
            // than once.
            builder.append("user_email TEXT);");

            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Future database upgrades are handled here
        }
    }

    /**
     * Both values must be non-null and not whitespace-only. Otherwise this throws
     * IllegalArgumentException before the database is touched.
     */
    private static void validateArgs(String dsn, String email)
    {
        if ((dsn == null) || (dsn.trim().isEmpty()))
        {
            throw new IllegalArgumentException("DSN must not be null or empty");
        }

        if ((email == null) || (email.trim().isEmpty()))
        {
            throw new IllegalArgumentException("email must not be null or empty");
        }
    }

    /**
     * True when at least one matching row exists. Any database error is logged and reported as
     * false.
     */
    public static boolean isFavorite(Context context, String dsn, String email)
    {
        validateArgs(dsn, email);

        boolean ret = false;
        int rows = 0;

        synchronized (lock)
        {
            try
            {
                if (dbHelper == null) dbHelper = new FavoriteDbHelper(context);

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor;

                String sql = "SELECT COUNT(*) FROM favorite_devices WHERE dsn = ? AND user_email = ? ;";
                String[] args = new String[]{ dsn, email };

                rows = 0;
                cursor = db.rawQuery(sql, args);

                if (cursor.moveToFirst() && (cursor.getCount() > 0))
                {
                    rows = cursor.getInt(0);
                }

                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                AppLog.error("BoilerFavoriteStorage", "Failed to look up boiler favorite", e);
            }
        }

        if (rows > 0) ret = true;

        return ret;
    }

    /**
     * Remove a favorite from the device storage
     *
     * @param context Application or Activity context, used for looking up the database file
     * @param dsn The DSN of the device
     * @param email The current user's email address
     */
    public static void removeFavorite(Context context, String dsn, String email)
    {
        validateArgs(dsn, email);

        synchronized (lock)
        {
            try
            {
                if (dbHelper == null) dbHelper = new FavoriteDbHelper(context);

                String table = "favorite_devices";
                String where = "dsn = ? AND user_email = ?";
                String[] whereArgs = new String[]{ dsn, email };
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Deletes every matching row, so duplicates added earlier are all removed.
                db.delete(table, where, whereArgs);

                db.close();
            }
            catch (Exception e)
            {
                AppLog.error("BoilerFavoriteStorage", "Failed to remove boiler favorite", e);
            }
        }
    }

    /**
     * Inserts without checking for an existing row; repeated calls add duplicate rows, which
     * isFavorite still reports as true.
     */
    public static void addFavorite(Context context, String dsn, String email)
    {
        validateArgs(dsn, email);

        synchronized (lock)
        {
            try
            {
                if (dbHelper == null) dbHelper = new FavoriteDbHelper(context);

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("dsn"       ,  dsn);
                values.put("user_email", email);

                db.insert("favorite_devices", null, values);
                db.close();
            }
            catch (Exception e)
            {
                AppLog.error("BoilerFavoriteStorage", "Failed to store boiler favorite", e);
            }
        }
    }
}
