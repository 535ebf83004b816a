/*
 * Stores `PlayRecord` values as JSON strings in `SharedPreferences`, each under its id written as
 * a decimal string. `writeRecord` serializes a record and commits it, `parseRecord` rebuilds one,
 * and both save paths skip ids that are already stored. Loading scans only the keys "1" to "5", so
 * records with other ids can be written but are not read back by `loadRecords`.
 */
package com.garlano.mytunerlib.storage.prefs;

import android.content.SharedPreferences;

import com.garlano.mytunerlib.core.model.PlayRecord;
import com.garlano.mytunerlib.model.HomeScreenItem;
import com.garlano.mytunerlib.common.store.RecordStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

public final class SharedPreferencesRecordStore implements RecordStore {
    /**
     * Must be assigned before any load or save, because the store never creates it.
     */
    public SharedPreferences preferences;

    @Override
    public final int countRecords(long id) {
        return 0;
    }

    @Override
    public final HomeScreenItem getRecordById(long id) {
        return null;
    }

    @Override
    public final int removeRecord(long id) {
        return -1;
    }

    @Override
    public final int removeRecords(ArrayList list) {
        return 0;
    }

    @Override
    public final HomeScreenItem findRecordByKey(String key, long id) {
        return null;
    }

    @Override
    public final List getRecords(int limit) {
        // `loadRecords` ignores the limit and always scans keys 1 to 5.
        return this.loadRecords(limit);
    }

    @Override
    public final List getRecords(int limit, String scope) {
        // Both the limit and the scope are ignored.
        return this.loadRecords(1);
    }

    // Records are stored under the keys "1".."5"
    @Override
    public final List loadRecords(int limit) {
        ArrayList records = new ArrayList();
        // The range is inclusive, giving keys "1" through "5". A record with id 42 is stored under
        // "42" and never appears here.
        IntProgressionIterator iterator = new IntRange(1, 5).iterator();
        while (iterator.hasNext()) {
            int recordId = iterator.nextInt();
            SharedPreferences prefs = this.preferences;
            if (prefs == null) {
                prefs = null;
            }
            // Widening to long and then `String.valueOf` yields the same key text that
            // `writeRecord` uses.
            String value = prefs.getString(String.valueOf((long) recordId), null);
            if (value != null) {
                // A malformed stored value makes `parseRecord` throw, which ends the whole load.
                records.add(parseRecord(value));
            }
        }
        return records;
    }

    @Override
    public final HomeScreenItem findRecord(String key, int limit) {
        // Returns the first loaded record whatever the key and limit, or null when none of keys 1
        // to 5 holds a value.
        return (PlayRecord) (HomeScreenItem)
                CollectionsKt___CollectionsKt.firstOrNull(this.loadRecords(1));
    }

    /**
     * Overwrites any entry under the same id. `commit` writes synchronously, and its result is
     * ignored.
     */
    public final long writeRecord(PlayRecord record) {
        JsonObject json = new JsonObject();
        json.addProperty(
                "action_alarm_notification_dismiss",
                Long.valueOf(record.id));
        json.addProperty(
                "burst",
                Long.valueOf(record.burst));
        json.addProperty(
                "opened",
                Integer.valueOf(record.opened));
        json.addProperty(
                "local",
                Integer.valueOf(record.local));
        json.addProperty(
                "purchase",
                Long.valueOf(record.purchase));
        json.addProperty(
                "artists",
                record.artists);
        json.addProperty(
                "artist",
                record.artist);
        String serialized = json.toString();
        SharedPreferences prefs = this.preferences;
        if (prefs == null) {
            prefs = null;
        }
        prefs.edit()
                .putString(String.valueOf(record.id), serialized)
                .commit();
        return record.id;
    }

    @Override
    public final List saveRecords(List records) {
        ArrayList savedIds = new ArrayList();
        // Writes only ids not yet stored and returns one id per input record, in order. For
        // example, ids [2, 2] write once and return [2, 2].
        for (PlayRecord record : (List<PlayRecord>) records) {
            long id = record.id;
            String key = String.valueOf(id);
            SharedPreferences prefs = this.preferences;
            if (prefs == null) {
                prefs = null;
            }
            String existing = prefs.getString(key, null);
            PlayRecord existingRecord = existing == null ? null : parseRecord(existing);
            if (existingRecord == null) {
                id = writeRecord(record);
            }
            savedIds.add(Long.valueOf(id));
        }
        return savedIds;
    }

    @Override
    public final long saveRecordAsLong(HomeScreenItem item) {
        // Writes unconditionally, unlike `saveRecordIfMissing`.
        return writeRecord((PlayRecord) item);
    }

    @Override
    public final long saveRecordIfMissing(HomeScreenItem item) {
        PlayRecord record = (PlayRecord) item;
        long id = record.id;
        String key = String.valueOf(id);
        SharedPreferences prefs = this.preferences;
        String raw = (prefs == null ? null : prefs).getString(key, null);
        PlayRecord existing = raw == null ? null : parseRecord(raw);
        // An id already present is returned without rewriting its entry.
        return existing == null ? writeRecord(record) : id;
    }

    /**
     * A missing key makes `json.get` return null and throw on the next call. The stored id is used
     * unless it is zero or negative, and then `opened` takes its place, so an id of 0 with
     * `opened` 3 yields 3. The constructor takes `burst`, `purchase`, `opened` and `local` in a
     * different order from the JSON fields.
     */
    public static PlayRecord parseRecord(String value) {
        JsonObject json = JsonParser.parseString(value).getAsJsonObject();
        long dismissed = json.get("action_alarm_notification_dismiss").getAsLong();
        long burst = json.get("burst").getAsLong();
        int opened = json.get("opened").getAsInt();
        int local = json.get("local").getAsInt();
        long purchase = json.get("purchase").getAsLong();
        return new PlayRecord(
                dismissed <= 0L ? opened : dismissed,
                burst,
                purchase,
                opened,
                local,
                json.get("artists").getAsString(),
                json.get("artist").getAsString());
    }
}
