/*
 * Stores reminder entries (id, title, time) in one SQLite table and exposes them as a content
 * provider under the Alert content URI. Static helpers build item URIs and ContentValues and send
 * them through a ContentResolver; the provider overrides forward each call to the nested
 * SQLiteOpenHelper, which matches the URI, runs the SQL and returns the result, after which the
 * provider registers or sends change notifications. Cursors that come back are turned into lists
 * of AlertMetaData by getQueryResult, which always closes them. The helper is created in onCreate,
 * and every override relies on that having run first.
 */
package com.garlavo.android.pivottv.component;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertProvider extends ContentProvider {
    private static final String TAG = "AlertProvider";

    private static final String DATABASE_NAME = "alert.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Groups the table name, authority and column constants; the nested AlertMetaData is both the
     * column contract and the row value object built from cursors.
     */
    public static class AlertProviderMetaData {

        public static final String TABLE_NAME = "alert";

        /**
         * Both the URI matcher and CONTENT_URI are built from this authority, so it has to match
         * the authority the provider is declared under for resolver calls to reach it.
         */
        public static final String AUTHORITY = "com.garlavo.android.pivottv.component.AlertProvider.AlertProviderMetaData";

        public static final class AlertMetaData implements BaseColumns {

            public static final String CONTENT_NAME = "Alert";

            /**
             * MIME types that getType returns for the whole-table URI and for a single-row URI.
             */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.garlavo." + CONTENT_NAME;

            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.garlavo." + CONTENT_NAME;

            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_NAME);

            public static final String TITLE = "title";

            public static final String TIME = "time";

            /**
             * Row fields filled from the _id, title and time columns; the receiver compares time
             * with System.currentTimeMillis, so it holds wall-clock milliseconds.
             */
            public final String id;
            public final String title;
            public final long time;

            public AlertMetaData(String id, String title, long time) {
                this.id = id;
                this.title = title;
                this.time = time;
            }
        }

    }

    /**
     * The Context overloads only fetch the context's ContentResolver and delegate to the resolver
     * versions.
     */
    public static AlertProviderMetaData.AlertMetaData query(Context context, String id) {
        return query(context.getContentResolver(), id);
    }
    
    /**
     * Returns the single row for id, or null. getQueryResult yields null rather than an empty list
     * when nothing matches, so get(0) only runs when at least one row exists.
     */
    public static AlertProviderMetaData.AlertMetaData query(ContentResolver cr, String id) {
        ArrayList<AlertProviderMetaData.AlertMetaData> temp = AlertDatabaseHelper.getQueryResult(cr.query(withAppendedId(id), QUERY_PROJECTION, null, null, null));
        return temp != null ? temp.get(0) : null;
    }

    public static ArrayList<AlertProviderMetaData.AlertMetaData> query(Context context) {
        return query(context.getContentResolver());
    }

    /**
     * Returns every row, ordered by _id descending (the helper's default order), or null when the
     * table is empty.
     */
    public static ArrayList<AlertProviderMetaData.AlertMetaData> query(ContentResolver cr) {
        return AlertDatabaseHelper.getQueryResult(cr.query(AlertProviderMetaData.AlertMetaData.CONTENT_URI, QUERY_PROJECTION, null, null, null));
    }

    public static void insert(Context context, String id, String title, long time) {
        insert(context.getContentResolver(), id, title, time);
    }

    /**
     * Passes containId true because the insert path rejects values that lack _id, title or time.
     */
    public static void insert(ContentResolver cr, String id, String title, long time) {
        cr.insert(AlertProviderMetaData.AlertMetaData.CONTENT_URI, AlertDatabaseHelper.createValues(id, title, time, true));
    }

    public static void update(Context context, String id, String title, long time) {
        update(context.getContentResolver(), id, title, time);
    }

    /**
     * Leaves _id out of the values, so only title and time change; the row is chosen by the id
     * carried in the URI.
     */
    public static void update(ContentResolver cr, String id, String title, long time) {
        cr.update(withAppendedId(id), AlertDatabaseHelper.createValues(id, title, time, false), null, null);
    }

    /**
     * Besides removing the row, passes an EPG built from the same id to the current CustomData
     * instance through removedNotification, but only when such an instance exists.
     */
    public static void delete(Context context, String id) {
        delete(context.getContentResolver(), id);
        CustomData temp = CustomData.getCurrentInstance();
        if(temp != null) {
            CustomData.getCurrentInstance().removedNotification(context, new EPGs.EPG(id));
        }
    }

    /**
     * Resolver-only delete, without the CustomData step of the public overload.
     */
    private static void delete(ContentResolver cr, String id) {
        cr.delete(withAppendedId(id), null, null);
    }

    public static Uri withAppendedId(String id) {
        return AlertProviderMetaData.AlertMetaData.CONTENT_URI.buildUpon().appendEncodedPath(id).build();
    }

    private static final int INDICATOR_ALERT = 1;

    private static final int INDICATOR_ALERT_ITEM = 2;

    private static final UriMatcher sUriMatcher;

    private static final String VND_NAME = "garlavo";

    /**
     * Column set used by every static query; getQueryResult looks columns up by name, so their
     * order here is not relied on.
     */
    private static final String[] QUERY_PROJECTION = new String[]{AlertProviderMetaData.AlertMetaData._ID, AlertProviderMetaData.AlertMetaData.TITLE, AlertProviderMetaData.AlertMetaData.TIME};

    /**
     * Identity map given to SQLiteQueryBuilder: only these three columns may be requested, and a
     * projection naming any other column makes the query throw.
     */
    private static final HashMap<String, String> sAlertProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AlertProviderMetaData.AUTHORITY, AlertProviderMetaData.AlertMetaData.CONTENT_NAME, INDICATOR_ALERT);
        // The # wildcard matches a single segment made only of digits, so item URIs need a numeric
        // id; any other URI falls to NO_MATCH and is rejected as an unknown URI.
        sUriMatcher.addURI(AlertProviderMetaData.AUTHORITY, AlertProviderMetaData.AlertMetaData.CONTENT_NAME + "/#", INDICATOR_ALERT_ITEM);

        sAlertProjectionMap = new HashMap<String, String>();
        sAlertProjectionMap.put(AlertProviderMetaData.AlertMetaData._ID, AlertProviderMetaData.AlertMetaData._ID);
        sAlertProjectionMap.put(AlertProviderMetaData.AlertMetaData.TITLE, AlertProviderMetaData.AlertMetaData.TITLE);
        sAlertProjectionMap.put(AlertProviderMetaData.AlertMetaData.TIME, AlertProviderMetaData.AlertMetaData.TIME);
    }

    /**
     * Set in onCreate and used by every ContentProvider override.
     */
    private AlertDatabaseHelper mAlertDatabaseHelper;

    /**
     * Owns the database file and runs the SQL for the provider. Its resolver-free methods
     * (query(), query(id), insert(id,...), update(id,...)) call the database directly and send no
     * change notifications.
     */
    public static class AlertDatabaseHelper extends SQLiteOpenHelper {

        public AlertDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file is first created. _id is a TEXT primary key, so ids
         * are stored as strings and inserting an id that already exists fails.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuffer temp = new StringBuffer();
            temp.append("CREATE TABLE ");
            temp.append(AlertProviderMetaData.TABLE_NAME);
            temp.append(" (");
            temp.append(AlertProviderMetaData.AlertMetaData._ID);
            temp.append(" TEXT NOT NULL PRIMARY KEY,");
            temp.append(AlertProviderMetaData.AlertMetaData.TITLE);
            temp.append(" TEXT,");
            temp.append(AlertProviderMetaData.AlertMetaData.TIME);
            temp.append(" INTEGER");
            temp.append(");");
            db.execSQL(temp.toString());
        }

        /**
         * With DATABASE_VERSION at 1 this does not run; raising the version drops the table, and
         * every stored alert with it, before recreating it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + AlertProviderMetaData.TABLE_NAME);
            onCreate(db);
        }

        /**
         * Walks the cursor from the first row to the end, building one AlertMetaData per row.
         * Returns null for a null or empty cursor, never an empty list, and the finally block
         * closes the cursor on every path.
         */
        private static ArrayList<AlertProviderMetaData.AlertMetaData> getQueryResult(Cursor cursor) {
            try {
                if (cursor == null || (!cursor.moveToFirst())) return null;
                ArrayList<AlertProviderMetaData.AlertMetaData> alertMetaData = new ArrayList<AlertProviderMetaData.AlertMetaData>();
                // Indices are looked up by name, so the projection must include _id, title and
                // time; a column that is absent gives index -1.
                int index_Id = cursor.getColumnIndex(AlertProviderMetaData.AlertMetaData._ID);
                int index_Title = cursor.getColumnIndex(AlertProviderMetaData.AlertMetaData.TITLE);
                int index_Time = cursor.getColumnIndex(AlertProviderMetaData.AlertMetaData.TIME);
                while (!cursor.isAfterLast()) {
                    AlertProviderMetaData.AlertMetaData temp = new AlertProviderMetaData.AlertMetaData(cursor.getString(index_Id), cursor.getString(index_Title), cursor.getLong(index_Time));
                    alertMetaData.add(temp);
                    cursor.moveToNext();
                }
                if (alertMetaData.isEmpty()) return null;
                return alertMetaData;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * containId is true for inserts and false for updates, so an update never rewrites the
         * primary key.
         */
        private static ContentValues createValues(String id, String title, long time, boolean containId) {

            ContentValues values = new ContentValues();
            if (containId) {
                values.put(AlertProviderMetaData.AlertMetaData._ID, id);
            }
            values.put(AlertProviderMetaData.AlertMetaData.TITLE, title);
            values.put(AlertProviderMetaData.AlertMetaData.TIME, time);
            return values;
        }

        /**
         * Same result as the static query(cr, id), but read straight from the database instead of
         * through the resolver.
         */
        public AlertProviderMetaData.AlertMetaData query(String id) {
            ArrayList<AlertProviderMetaData.AlertMetaData> temp = getQueryResult(query(withAppendedId(id), QUERY_PROJECTION, null, null, null));
            return temp != null ? temp.get(0) : null;
        }

        public ArrayList<AlertProviderMetaData.AlertMetaData> query() {
            return getQueryResult(query(AlertProviderMetaData.AlertMetaData.CONTENT_URI, QUERY_PROJECTION, null, null, null));
        }

        /**
         * Builds a SELECT on the alert table. A collection URI leaves the rows unfiltered; an item
         * URI adds an _id condition, and any caller selection is ANDed onto it by the builder.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(AlertProviderMetaData.TABLE_NAME);
            qb.setProjectionMap(sAlertProjectionMap);
            switch (sUriMatcher.match(uri)) {

                case INDICATOR_ALERT:
                    break;

                case INDICATOR_ALERT_ITEM:
                    // Path segments are [Alert, id], so index 1 is the id; for .../Alert/42 the
                    // clause is _id=42.
                    qb.appendWhere(AlertProviderMetaData.AlertMetaData._ID + "=" + uri.getPathSegments().get(1));
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);

            }

            String orderBy;
            // A null or empty sortOrder defaults to _id descending. Because _id is TEXT, this
            // compares as text, so "9" sorts ahead of "10".
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = AlertProviderMetaData.AlertMetaData._ID + " DESC";
            } else {
                orderBy = sortOrder;
            }

            // The database opens lazily: the first call creates or upgrades the file, running
            // onCreate or onUpgrade.
            SQLiteDatabase db = getReadableDatabase();

            // The caller owns the returned cursor and must close it; the static helpers do this
            // through getQueryResult.
            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

            return c;
        }

        public void insert(String id, String title, long time) {
            insert(AlertProviderMetaData.AlertMetaData.CONTENT_URI, createValues(id, title, time, true));
        }

        /**
         * Only the collection URI accepts inserts, and the values are copied before use. Non-null
         * values must contain _id, title and time or an IllegalArgumentException is thrown; null
         * values skip these checks and reach db.insert empty.
         */
        public Uri insert(Uri uri, ContentValues initialValues) {
            if (sUriMatcher.match(uri) != INDICATOR_ALERT) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            ContentValues values;
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            if (initialValues != null) {

                if (!initialValues.containsKey(AlertProviderMetaData.AlertMetaData._ID)) {
                    throw new IllegalArgumentException("MUST specify the _id.");
                }

                if (!initialValues.containsKey(AlertProviderMetaData.AlertMetaData.TITLE)) {
                    throw new IllegalArgumentException("MUST specify the title.");
                }

                if (!initialValues.containsKey(AlertProviderMetaData.AlertMetaData.TIME)) {
                    throw new IllegalArgumentException("MUST specify the time.");
                }
            }

            SQLiteDatabase db = getWritableDatabase();
            // Passing _ID as the null-column hack lets an empty ContentValues still form a valid
            // INSERT statement.
            long rowId = db.insert(AlertProviderMetaData.TABLE_NAME, AlertProviderMetaData.AlertMetaData._ID, values);
            // db.insert returns -1 on failure, for example when the _id already exists, and that
            // ends in the SQLException below. The returned URI carries SQLite's row id, not the
            // text _id.
            if (rowId > 0) {
                Uri insertUri = ContentUris.withAppendedId(AlertProviderMetaData.AlertMetaData.CONTENT_URI, rowId);
                return insertUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }

        public void update(String id, String title, long time) {
            update(withAppendedId(id), createValues(id, title, time, false), null, null);
        }

        /**
         * getWhereString chooses the rows; count is the number of rows changed, which is 0 when
         * the id is absent.
         */
        public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

            SQLiteDatabase db = getWritableDatabase();

            int count = db.update(AlertProviderMetaData.TABLE_NAME, values, getWhereString(uri, where), whereArgs);

            return count;
        }

        /**
         * Uses the same row selection as update; returns how many rows were removed.
         */
        public int delete(Uri uri, String where, String[] whereArgs) {
            SQLiteDatabase db = getWritableDatabase();
            int count = db.delete(AlertProviderMetaData.TABLE_NAME, getWhereString(uri, where), whereArgs);
            return count;
        }

    }

    /**
     * Turns a URI plus an optional caller WHERE into the final clause. The collection URI passes
     * where through unchanged (null means every row); an item URI yields _id=<id> and appends the
     * caller's clause in parentheses. Example: .../Alert/42 with where "time>0" gives "_id=42 AND
     * (time>0)".
     */
    private static String getWhereString(Uri uri, String where) {

        String finalWhere;

        switch (sUriMatcher.match(uri)) {

            case INDICATOR_ALERT:
                finalWhere = where;
                break;

            case INDICATOR_ALERT_ITEM:
                StringBuffer buffer = new StringBuffer();
                buffer.append(AlertProviderMetaData.AlertMetaData._ID);
                buffer.append("=");
                buffer.append(uri.getPathSegments().get(1));

                if (!TextUtils.isEmpty(where)) {
                    buffer.append(" AND (");
                    buffer.append(where);
                    buffer.append(')');
                }

                finalWhere = buffer.toString();
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        return finalWhere;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database itself is opened on first use.
        mAlertDatabaseHelper = new AlertDatabaseHelper(getContext());
        return true;
    }

    /**
     * Maps the two URI shapes to the directory and item MIME types; any other URI throws.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
            case INDICATOR_ALERT:
                type = AlertProviderMetaData.AlertMetaData.CONTENT_TYPE;
                break;
            case INDICATOR_ALERT_ITEM:
                type = AlertProviderMetaData.AlertMetaData.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mAlertDatabaseHelper.query(uri, projection, selection, selectionArgs, sortOrder);
        // Registers the cursor on the requested URI, so changes signalled later by insert, update
        // or delete mark its data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The helper throws on a bad URI or a failed insert, so notifyChange only runs for a
        // stored row, using the URI built from its row id.
        Uri resultUrl = mAlertDatabaseHelper.insert(uri, initialValues);
        getContext().getContentResolver().notifyChange(resultUrl, null);
        return resultUrl;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Notifies observers even when count is 0.
        int count = mAlertDatabaseHelper.update(uri, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Notifies observers even when no row was deleted.
        int count = mAlertDatabaseHelper.delete(uri, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
