/*
 * Exposes the SDK's SQLite tables through ContentProvider calls. Each call maps its Uri to a table
 * name through a UriTableResolver, which is taken from the shared AppHolder container and cached
 * in the resolver field. It then runs the matching query, insert, update or delete on the
 * DatabaseHelper. onCreate must run first, because it initializes the container and fills
 * dbHelper, which every data call then uses. When the resolver gives no table name, query returns
 * null, update and delete return 0, and insert writes nothing.
 */
package com.cyleren.sdk.data.provider;

import text.StringUtil;

import resolver.UriTableResolver;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.cyleren.AppHolder;
import com.cyleren.DatabaseHelper;
import com.cyleren.ServiceContainer;

public final class SdkContentProvider extends ContentProvider {
    /**
     * Filled in onCreate only while still null, so a helper assigned before onCreate is kept.
     */
    public DatabaseHelper dbHelper;
    public UriTableResolver resolver;

    public SdkContentProvider() {
    }

    /**
     * Resolves once. On the first call it creates the container's shared resolver from the
     * provider config if the container has none, then caches that instance here so later calls
     * skip the container.
     */
    public final UriTableResolver getResolver() {
        UriTableResolver current = this.resolver;
        if (current == null) {
            ServiceContainer innerDependencies = AppHolder.container;
            if (innerDependencies.uriTableResolver == null) {
                innerDependencies.uriTableResolver = new UriTableResolver(innerDependencies.getProviderConfig());
            }

            current = innerDependencies.uriTableResolver;
            if (current == null) {
                current = null;
            }

            this.resolver = current;
        }

        current = this.resolver;
        return current != null ? current : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no table name nothing is deleted and 0 is returned; otherwise the row count comes
        // straight from SQLiteDatabase.delete with the caller's selection.
        String tableName = this.getResolver().getTableName(uri);
        if (tableName != null) {
            DatabaseHelper helper = this.dbHelper;
            if (helper == null) {
                helper = null;
            }

            SQLiteDatabase db = helper.getWritableDatabase();
            return db.delete(tableName, selection, selectionArgs);
        } else {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports a directory MIME type made by prefixing the resolved table name, e.g.
        // a table named events gives vnd.android.cursor.dir/events.
        return StringUtil.concat("vnd.android.cursor.dir/", this.getResolver().getTableName(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every normal return hands back the input Uri, not a row Uri. With an unknown table
        // nothing is written, and a SQLiteFullException from a full database is caught and
        // dropped.
        String tableName = this.getResolver().getTableName(uri);
        if (tableName != null) {
            try {
                DatabaseHelper helper = this.dbHelper;
                if (helper == null) {
                    helper = null;
                }

                SQLiteDatabase db = helper.getWritableDatabase();
                // A row that clashes on a unique key replaces the existing row instead of failing.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteFullException e) {
            }
        }

        return uri;
    }

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate runs, so the shared container is
        // initialized here with the application context before the helper is fetched from it.
        ServiceContainer innerDependencies = AppHolder.container;
        Context context = this.getContext();
        innerDependencies.initialize(context != null ? (Application) context.getApplicationContext() : null);
        if (this.dbHelper == null) {
            this.dbHelper = innerDependencies.getDatabaseHelper();
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A Uri with no table gives a null cursor rather than an empty one.
        String tableName = this.getResolver().getTableName(uri);
        if (tableName == null) {
            return null;
        }
        // The builder targets only the resolved table; projection, selection, arguments and
        // sortOrder pass through unchanged, with no grouping or having clause.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        DatabaseHelper helper = this.dbHelper;
        if (helper == null) {
            helper = null;
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        return queryBuilder.query(db, projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same table lookup as delete: no table means 0 rows updated, otherwise the count comes
        // from SQLiteDatabase.update.
        String tableName = this.getResolver().getTableName(uri);
        if (tableName != null) {
            DatabaseHelper helper = this.dbHelper;
            if (helper == null) {
                helper = null;
            }

            SQLiteDatabase db = helper.getWritableDatabase();
            return db.update(tableName, values, selection, selectionArgs);
        } else {
            return 0;
        }
    }
}
