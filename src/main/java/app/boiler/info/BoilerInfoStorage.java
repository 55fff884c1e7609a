/*
 * Caches last-known boiler details per DSN in a local SQLite table, so they can be read back
 * later. updateProperty is the write path. It reads the stored row, or starts a record holding
 * only the DSN, and maps one cloud property name onto one record field. It writes the whole record
 * back only when that field's value changed. fetch is the public read path. Both go through one
 * lazily created helper and one static lock, so reads and writes run one at a time, and each call
 * closes the database when done.
 */
package app.boiler.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyUtils;

import app.log.AppLog;

public class BoilerInfoStorage
{
    /**
     * Guards lazy creation of dbHelper and each open-use-close sequence; since every call closes
     * the shared database, overlapping calls could otherwise close it under another thread's
     * query.
     */
    private static final Object lock = new Object();
    private static BoilerInfoDbHelper dbHelper;

    private static class BoilerInfoDbHelper
        extends SQLiteOpenHelper
    {
        BoilerInfoDbHelper(Context context)
        {
            // Raising the version number makes existing installs run onUpgrade; fresh installs get
            // the full current schema from onCreate and never run onUpgrade.
            super(context, "known_devices", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE devices (");
            // The DSN is the primary key, so the table holds at most one row per device, which the
            // replace call in store relies on.
            builder.append("dsn TEXT PRIMARY KEY, ");
            builder.append("boiler_id TEXT, ");
            builder.append("is_water_heater TEXT, ");
            builder.append("name TEXT, ");
            builder.append("serial TEXT, ");
            builder.append("site TEXT, ");
            builder.append("building TEXT, ");
            builder.append("address TEXT, ");
            builder.append("city TEXT, ");
            builder.append("state TEXT, ");
            builder.append("zip TEXT);");

            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Version 1 tables lacked is_water_heater, so this adds it. Later versions need their
            // own branches, and this one must stay for installs upgrading from 1.
            if (oldVersion < 2)
            {
                String sql = "ALTER TABLE devices ADD COLUMN is_water_heater TEXT;";

                db.execSQL(sql);
            }
        }
    }

    /**
     * Fetches the last known boiler info for a particular DSN from device storage
     *
     * @param context Application or Activity context, used for looking up the database file
     * @param dsn The DSN of the device to fetch information for
     * @return A BoilerRecord populated with the last known info for the device, or
     * <code>null</code> if no stored data was found for the device
     */
    public static BoilerRecord fetch(Context context, String dsn)
    {
        // The public read never throws on database failure, but a null or blank DSN still throws
        // IllegalArgumentException.
        return fetch(context, dsn, false);
    }

    private static BoilerRecord fetch(Context context, String dsn, boolean throwOnFailure)
    {
        // Returns null when no row exists. A failed read is logged, then returns null unless
        // throwOnFailure is set, in which case IllegalStateException is thrown.
        if ((dsn == null) || (dsn.trim().isEmpty()))
        {
            throw new IllegalArgumentException("DSN must not be null or empty");
        }

        BoilerRecord info = null;

        synchronized (lock)
        {
            try
            {
                // The helper keeps the context from the first call that creates it; contexts
                // passed to later calls are ignored.
                if (dbHelper == null) dbHelper = new BoilerInfoDbHelper(context);

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query("devices",
                                         null,
                                         "dsn = ?",
                                         new String[]{ dsn },
                                         null,
                                         null,
                                         null);

                // A lookup by primary key yields at most one row; an empty result leaves info
                // null.
                if (cursor.moveToFirst() && (cursor.getCount() > 0))
                {
                    // getColumnIndexOrThrow throws when a column is absent, which the catch below
                    // turns into a logged failure.
                    info = new BoilerRecord(cursor.getString(cursor.getColumnIndexOrThrow("dsn")));

                    info.boilerId = cursor.getString(cursor.getColumnIndexOrThrow("boiler_id"));
                    info.isWaterHeater = cursor.getString(cursor.getColumnIndexOrThrow("is_water_heater"));
                    info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    info.serial = cursor.getString(cursor.getColumnIndexOrThrow("serial"));
                    info.site = cursor.getString(cursor.getColumnIndexOrThrow("site"));
                    info.building = cursor.getString(cursor.getColumnIndexOrThrow("building"));
                    info.address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    info.city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
                    info.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                    info.zip = cursor.getString(cursor.getColumnIndexOrThrow("zip"));
                }

                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                AppLog.error("BoilerInfoStorage", "Failed to fetch boiler info", e);

                if (throwOnFailure) throw new IllegalStateException("Failed to fetch boiler info", e);
            }
        }

        return info;
    }

    /**
     * Only updateProperty calls this. Failures are logged and swallowed, so the caller cannot tell
     * whether the write happened.
     */
    private static void store(Context context, BoilerRecord record)
    {
        synchronized (lock)
        {
            try
            {
                if (dbHelper == null)
                {
                    dbHelper = new BoilerInfoDbHelper(context);
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();

                // Every column is put, so the replace rewrites the whole row and any field left
                // null in the record becomes null in storage.
                values.put("dsn", record.getDsn());

                values.put("boiler_id", record.boilerId);
                values.put("is_water_heater", record.isWaterHeater);
                values.put("name", record.name);
                values.put("serial", record.serial);
                values.put("site", record.site);
                values.put("building", record.building);
                values.put("address", record.address);
                values.put("city", record.city);
                values.put("state", record.state);
                values.put("zip", record.zip);

                // replace is insert-or-replace: a row with the same DSN is removed and the new one
                // inserted.
                db.replace("devices", null, values);
                db.close();
            }
            catch (Exception e)
            {
                AppLog.error("BoilerInfoStorage", "Failed to update boiler info", e);
            }
        }
    }

    /**
     * Retrieves the stored BoilerRecord for the device whose DSN is provided,
     * updates it with the new property value provided if necessary, and writes
     * the modified copy back to storage
     *
     * @param context Application or Activity context, used for looking up the database file
     * @param dsn The DSN of the device
     * @param property The property to add or update
     */
    public static void updateProperty(Context context, String dsn, AylaProperty property)
    {
        BoilerRecord info;

        try
        {
            // Passing true lets a read failure be told apart from the no-row case, which returns
            // null.
            info = fetch(context, dsn, true);
        }
        catch (IllegalStateException e)
        {
            // The read failed and was logged; writing now would overwrite stored fields.
            return;
        }

        // A device with no stored row starts from a record holding just its DSN.
        if (info == null) info = new BoilerRecord(dsn);

        String oldValue = null;
        String newValue = null;

        // The property and its name must be non-null, since a switch on a null String throws
        // NullPointerException. An unlisted name leaves both values null, so nothing is stored.
        switch (property.getName())
        {
            case "roBoilerId":
                oldValue = info.boilerId;

                newValue = PropertyUtils.getPropertyString(property);

                info.boilerId = newValue;

                break;

            case "rwInstallationBoilerName":
                oldValue = info.name;

                newValue = PropertyUtils.getPropertyString(property);

                info.name = newValue;

                break;

            case "roIsWaterHeater":
                oldValue = info.isWaterHeater;

                // The flag is stored as the integer's text, so 1 becomes "1"; a null value stores
                // null.
                Integer isWaterHeater = PropertyUtils.getPropertyInteger(property);

                if (isWaterHeater != null)
                {
                    newValue = isWaterHeater.toString();
                }

                info.isWaterHeater = newValue;

                break;

            case "rwInstallationSN":
                oldValue = info.serial;

                newValue = PropertyUtils.getPropertyString(property);

                info.serial = newValue;

                break;

            case "rwInstallationSiteName":
                oldValue = info.site;

                newValue = PropertyUtils.getPropertyString(property);

                info.site = newValue;

                break;

            case "rwInstallationBuildingName":
                oldValue = info.building;

                newValue = PropertyUtils.getPropertyString(property);

                info.building = newValue;

                break;

            case "rwInstallationAddress":
                oldValue = info.address;

                newValue = PropertyUtils.getPropertyString(property);

                info.address = newValue;

                break;

            case "rwInstallationCity":
                oldValue = info.city;

                newValue = PropertyUtils.getPropertyString(property);

                info.city = newValue;

                break;

            case "rwInstallationState":
                oldValue = info.state;

                newValue = PropertyUtils.getPropertyString(property);

                info.state = newValue;

                break;

            case "rwInstallationZipCode":
                oldValue = info.zip;

                newValue = PropertyUtils.getPropertyString(property);

                info.zip = newValue;

                break;
        }

        // Null-aware comparison. Old null and new null count as the same, so no write. Old "A" and
        // new "A" are equal, so no write. Old null and new "A", or old "A" and new null, differ
        // and are stored.
        boolean sameVal = false;

        if (oldValue == null)
        {
            if (newValue == null)
            {
                sameVal = true;
            }
        }
        else
        {
            sameVal = oldValue.equals(newValue);
        }

        if (! sameVal)
        {
            store(context, info);
        }
    }
}
