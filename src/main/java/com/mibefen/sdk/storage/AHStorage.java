/*
 * Persists SDK values in one private SharedPreferences file and keeps the path of a directory for
 * local files. getInstance(Context) creates a single instance, while the preferences, the shared
 * Editor, the files path and the app info live in static fields that the methods read. Simple
 * values go straight into the preferences; objects, wrappers and maps are turned into JSON with
 * Gson on write and parsed back on read. The file helpers pair a write with a flag and a time
 * stamp in the preferences, and a read checks a flag to decide whether a failure is logged.
 */
package com.mibefen.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import core.internal.util.AppInfo;
import core.internal.util.ExceptionFormatter;
import core.internal.util.ExceptionReporter;
import core.internal.util.FileHelper;
import core.internal.util.LogType;
import core.internal.util.SdkLog;
import core.internal.util.ValueWrapper;

import types.GenericType;

public class AHStorage {

    /**
     * Null until the first getInstance(Context); the no-argument getInstance returns this field as
     * it is, so it yields null if called earlier.
     */
    public static AHStorage instance = null;

    public static SharedPreferences preferences;
    /**
     * A single Editor is shared by all writes; each apply or commit writes every edit pending on
     * it, including removes queued by removeKeys.
     */
    public static SharedPreferences.Editor editor;
    public static AppInfo appInfo; // Stores application info.
    public static String filesDir; // Storage path where the app will keep all files.

    public static class StorageFactory {
        /**
         * Holds the application context weakly rather than the context it was given.
         */
        public final WeakReference<Context> contextRef;

        public StorageFactory(@NonNull Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public AHStorage create() {
            // Passes the referenced context to the constructor, which dereferences it at once.
            return new AHStorage(contextRef.get());
        }
    }

    /**
     * The first call builds the instance and reads the app info from this context; later calls
     * ignore their argument and return the same instance.
     */
    public static AHStorage getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new StorageFactory(context).create();
            appInfo = AppInfo.from(context);
        }

        return instance;
    }

    @NonNull
    public static AHStorage getInstance() {
        return instance;
    }

    /**
     * Each construction reassigns the static preferences, editor and path, so all code sees the
     * values from the latest construction.
     */
    public AHStorage(@NonNull Context context) {
        preferences = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // getFilesDir() returns a File whose path is used in the concatenation, giving "<app files
        // path>/GEFiles".
        filesDir = context.getFilesDir() + "/GEFiles";
    }

    public void putString(@NonNull String getterName, String string) {
        editor.putString(getterName, string).apply();
    }

    public void putStringNow(@NonNull String key, String value) {
        // Unlike apply in the other writers, which returns at once and writes in the background,
        // commit writes synchronously; its boolean result is discarded.
        editor.putString(key, value).commit();
    }

    public void putBoolean(@NonNull String getterName, boolean aBoolean) {
        editor.putBoolean(getterName, aBoolean).apply();
    }

    /**
     * Stored as a float and read back through getFloat, so the value is narrowed, e.g. 0.1 widened
     * back to double becomes 0.10000000149011612; a null is stored as 0.
     */
    public void putDouble(@NonNull String getterName, @Nullable Double aDouble) {
        if (aDouble == null) {
            aDouble = 0d;
        }
        editor.putFloat(getterName, aDouble.floatValue()).apply();
    }

    public <T> void putObject(@NonNull String getterName, T t, @NonNull Type type) {
        try {
            // A null value is written as a null string, which SharedPreferences treats as removing
            // the key.
            if (t == null) {
                editor.putString(getterName, null).apply();
            } else {
                String json = new GsonBuilder().create().toJson(t, type);
                putString(getterName, json);
            }
        } catch (JsonIOException jsonException) {
            ExceptionReporter.report(jsonException);
        }
    }

    public <I> void putValue(@NonNull String getterName,
                             @NonNull ValueWrapper<I> value) {
        try {
            // The anonymous subclass lets TypeToken capture the generic type ValueWrapper<I>; any
            // runtime failure while serializing is reported instead of thrown.
            TypeToken<ValueWrapper<I>> typeToken = new TypeToken<ValueWrapper<I>>() {
            };
            putObject(getterName, value, typeToken.getType());
        } catch (RuntimeException e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Stores the map as JSON under the key; getMap reads it back as a HashMap with the same key
     * and value classes.
     */
    public <K, V> void putMap(String getterName, Map<K, V> value, Class<K> classK, Class<V> classV) {
        Type mapType = TypeToken.getParameterized(Map.class, classK, classV).getType();

        // store a HashMap copy unless the map already is one
        if (!(value instanceof HashMap)) {
            value = new HashMap<>(value);
        }
        putObject(getterName, value, mapType);
    }

    public long getLong(@NonNull String string, long defLong) {
        return preferences.getLong(string, defLong);
    }

    public void putLong(@NonNull String getterName, long aLong) {
        editor.putLong(getterName, aLong).apply();
    }

    public float getFloat(@NonNull String string, float defFloat) {
        return preferences.getFloat(string, defFloat);
    }

    public boolean getBoolean(@NonNull String string, boolean defBoolean) {
        return preferences.getBoolean(string, defBoolean);
    }

    @Nullable
    public String getString(@NonNull String prefrencesString, String defString) {
        return preferences.getString(prefrencesString, defString);
    }

    public void remove(@NonNull String getterName) {
        editor.remove(getterName).apply();
    }

    /**
     * An empty argument list returns without touching the editor; otherwise all keys are queued on
     * the shared editor and written by one apply.
     */
    public void removeKeys(String... getterName) {
        if (getterName.length < 1) {
            return;
        }
        for (String key : getterName) {
            editor.remove(key);
        }
        editor.apply();
    }

    @NonNull
    public <T> ValueWrapper<T> getValue(String getterName, Class<T> classT) {
        // A fresh empty wrapper is returned when the key is absent; otherwise the stored JSON is
        // parsed into the Type built by GenericType from ValueWrapper and classT.
        ValueWrapper<T> resultWrapper = new ValueWrapper<>();
        try {
            try {
                Gson gson = new GsonBuilder().create();
                String json = preferences.getString(getterName, null);
                if (json == null) {
                    return resultWrapper;
                }

                resultWrapper = gson.fromJson(json, new GenericType(null, ValueWrapper.class, new Type[]{classT}));

            } catch (JsonSyntaxException | JsonIOException jsonException) {
                // retry the same read once
                Gson gson = new GsonBuilder().create();
                // If this second parse fails too, its exception leaves the inner catch and is
                // handled by the outer RuntimeException catch, so the caller gets the empty
                // wrapper created at the start.
                String json = preferences.getString(getterName, null);
                if (json == null) {
                    return resultWrapper;
                }

                resultWrapper = gson.fromJson(json, new GenericType(null, ValueWrapper.class, new Type[]{classT}));
            }
        } catch (RuntimeException e) {
            // Reporting and logging take the place of the exception; resultWrapper keeps what it
            // held before the failing parse.
            ExceptionReporter.report(e);
            SdkLog.log(LogType.DEBUG, ExceptionFormatter.format(e));
        }

        return resultWrapper;
    }

    public <K, V> Map<K, V> getMap(String getterName, Class<K> classK, Class<V> classV) {
        // Starts as an empty HashMap, which is returned as it is when the key was never stored.
        Map<K, V> result = new HashMap<>();
        try {
            Gson gson = new GsonBuilder().create();
            String json = preferences.getString(getterName, null);
            if (json == null) {
                return result;
            }

            // Only a JsonSyntaxException leads to the retry; a JsonIOException, or a failure
            // inside the retry, reaches the caller, unlike in getValue.
            result = gson.fromJson(json, new GenericType(null, HashMap.class, new Type[]{classK, classV}));
        } catch (JsonSyntaxException jsonException) {
            // retry once with another Gson instance
            Gson gson = androidx.media3.common.util.b_2.e();
            String json = preferences.getString(getterName, null);
            if (json == null) {
                return result;
            }

            result = gson.fromJson(json, new GenericType(null, HashMap.class, new Type[]{classK, classV}));
        }
        return result;
    }

    public boolean contains(String getterName) {
        return preferences.contains(getterName);
    }

    /**
     * Returns the application info.
     *
     * @return Type that contains application info.
     */
    @NonNull
    public static AppInfo getAppInfo() {
        // Null until getInstance(Context) has run.
        return appInfo;
    }


    public void markVerified(String methodName, String location, String flagName, String timeKey) {
        // The flag and the current time in milliseconds are stored only when FileHelper.writeFile
        // returns true; a false result leaves both untouched.
        boolean created = FileHelper.writeFile(filesDir, location, methodName);
        if (created) {
            putBoolean(flagName, true);
            putLong(timeKey, System.currentTimeMillis());
        }
    }

    @NonNull
    public String readFile(@NonNull String fileName, @NonNull String flagKey) {
        // Any read failure returns the empty string. The FILE_CORRUPTED log is written only when
        // the boolean under flagKey is true, for example a flag that markVerified set after
        // writing the file, so a file with no flag set fails without that log.
        try {
            return FileHelper.readFile(filesDir, fileName);
        } catch (Exception e) {
            boolean flag = getBoolean(flagKey, false);
            if (flag) {
                SdkLog.log(LogType.FILE_CORRUPTED,
                        "Couldn't read local file: '" + filesDir + "/" + fileName + "'\n" + e.getMessage());
            }
            ExceptionReporter.report(e);
        }
        return "";
    }
}
