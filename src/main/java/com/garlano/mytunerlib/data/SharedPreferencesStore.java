package com.garlano.mytunerlib.data;

import android.content.SharedPreferences;

import com.garlano.mytunerlib.crypto.EncryptedPreferences;
import com.garlano.mytunerlib.service.core.urls.segments.SegmentStrings;
import com.garlano.mytunerlib.model.StringKeys;
import com.garlano.mytunerlib.model.HomeScreenItem;
import com.garlano.mytunerlib.data.room.StoredRecord;
import com.garlano.mytunerlib.common.StringCache;
import com.garlano.mytunerlib.common.storage.RecordStore;
import com.garlano.mytunerlib.config.json.keys.ExtraKeys;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt__IteratorsJVMKt;
import kotlin.collections.CollectionsKt___CollectionsKt;

import p.haeg.w.uj$$ExternalSyntheticLambda26;

/**
 * Record store kept in SharedPreferences: one JSON object per record id. Lookups by type, position
 * or listing are not supported and throw.
 */
public abstract class SharedPreferencesStore implements RecordStore {
	public SharedPreferences preferences;

	@Override
	public final HomeScreenItem findRecord(String str, int i) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final HomeScreenItem findRecordById(String str, long j) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final long forceSaveRecord(HomeScreenItem item) {
		return writeRecord(item, true);
	}

	@Override
	public final HomeScreenItem getRecord(long j) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final List getRecords(int i) {
		SharedPreferences preferences = this.preferences;
		Set keys;
		// Encrypted preferences store their keys encrypted in the delegate, so each one is
		// decrypted with the key alias before it is used as a record key.
		if (preferences instanceof EncryptedPreferences) {
			EncryptedPreferences encrypted = (EncryptedPreferences) preferences;
			Iterable storedKeys = CollectionsKt___CollectionsKt.toSet(encrypted.delegate.getAll().keySet());
			ArrayList outList = new ArrayList(CollectionsKt__IteratorsJVMKt.collectionSizeOrDefault(storedKeys, 10));
			for (String str2 : (Iterable<String>) storedKeys) {
				outList.add(encrypted.keyCipher.decrypt((String) encrypted.keyAlias.getValue(), str2));
			}
			keys = CollectionsKt___CollectionsKt.toSet(outList);
		} else {
			keys = CollectionsKt___CollectionsKt.toSet(preferences.getAll().keySet());
		}

		// Which i keys are taken follows the preferences map's iteration order, not insertion
		// order. A negative i makes take throw.
		Iterable limitedKeys = CollectionsKt___CollectionsKt.take(keys, i);
		ArrayList ret = new ArrayList();
		for (String str3 : (Iterable<String>) limitedKeys) {
			StoredRecord record = readRecord(str3);
			// Keys with no string value are skipped.
			if (record != null) {
				ret.add(record);
			}
		}
		return ret;
	}

	@Override
	public final int getRecordType(long j) {
		throw new UnsupportedOperationException();
	}

	public final StoredRecord readRecord(String str) {
		String string = preferences.getString(str, null);
		StoredRecord record;
		if (string != null) {
			// Only valid in PagedSource, whose string cache encodes the JSON property names.
			PagedSource store = (PagedSource) this;
			JsonObject j = JsonParser.parseString(string).getAsJsonObject();

			StringCache cache = store.cache;
			String waveKey = StringKeys.encode("wave", cache);
			// The four fields opened, local, large and add_event_reminder must be present. j.get
			// returns null for a missing one, and the read then throws.
			int opened = j.get(StringKeys.encode("opened", cache)).getAsInt();
			int local = j.get(StringKeys.encode("local", cache)).getAsInt();
			long large = j.get(StringKeys.encode("large", cache)).getAsLong();
			long reminder = j.get(StringKeys.encode("add_event_reminder", cache)).getAsLong();

			JsonElement waveElement;
			// An absent or JSON-null wave reads as null, matching writeRecord, which omits wave
			// when it is null.
			if (!j.has(waveKey) || (waveElement = j.get(waveKey)) instanceof JsonNull) {
				waveElement = null;
			}
			Integer wave = waveElement != null ? Integer.valueOf(waveElement.getAsInt()) : null;

			// Key of the label property
			StringBuilder b = new StringBuilder();
			// This sequence must match the one in writeRecord exactly, or stored labels can no
			// longer be read.
			b.append(SegmentStrings.segment09)
			 .append(SegmentStrings.segment02)
			 .append(SegmentStrings.segment18)
			 .append(SegmentStrings.segment09)
			 .append(SegmentStrings.segment06)
			 .append(SegmentStrings.segment05)
			 .append(SegmentStrings.segment08)
			 .append(SegmentStrings.segment02);
			uj$$ExternalSyntheticLambda26.m(b, SegmentStrings.segment10, SegmentStrings.segment05, SegmentStrings.segment18, SegmentStrings.segment06);
			String labelKey = b.append(SegmentStrings.segment13).append(SegmentStrings.segment19).toString();

			JsonElement labelElement;
			if (!j.has(labelKey) || (labelElement = j.get(labelKey)) instanceof JsonNull) {
				labelElement = null;
			}
			String label = labelElement != null ? labelElement.getAsString() : null;

			String extraKey = ExtraKeys.extraKey();
			JsonElement extraElement;
			// Like wave and label, extra is optional: absent or null reads as null.
			if (!j.has(extraKey) || (extraElement = j.get(extraKey)) instanceof JsonNull) {
				extraElement = null;
			}
			String extra = extraElement != null ? extraElement.getAsString() : null;

			record = new StoredRecord(opened, local, large, reminder, wave, label, extra);
		} else {
			record = null;
		}
		return record;
	}

	@Override
	public final long saveRecord(HomeScreenItem item) {
		return writeRecord(item, false);
	}

	@Override
	public final List saveRecords(List list) {
		// Returns ids in input order. Existing records are never overwritten here, because force
		// is false.
		ArrayList ret = new ArrayList(CollectionsKt__IteratorsJVMKt.collectionSizeOrDefault(list, 10));
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ret.add(Long.valueOf(writeRecord((HomeScreenItem) it.next(), false)));
		}
		return ret;
	}

	public final long writeRecord(HomeScreenItem item, boolean force) {
		// The preference key is the item id as a decimal string.
		StoredRecord existing = readRecord(String.valueOf(item.getId()));
		long id;
		// Without force, an existing entry is left untouched and its opened value is returned as
		// the id.
		if (existing != null && !force) {
			id = existing.opened;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			String key = String.valueOf(item.getId());
			PagedSource store = (PagedSource) this;
			// The item must be a StoredRecord. The fields below are read from it directly.
			StoredRecord record = (StoredRecord) item;
			StringCache cache = store.cache;
			JsonObject object = new JsonObject();
			object.addProperty(StringKeys.encode("opened", cache), Integer.valueOf(record.opened));
			object.addProperty(StringKeys.encode("local", cache), Integer.valueOf(record.local));
			object.addProperty(StringKeys.encode("large", cache), Long.valueOf(record.large));
			object.addProperty(StringKeys.encode("add_event_reminder", cache), Long.valueOf(record.addEventReminder));
			// Null optional fields are omitted rather than written as JSON null. readRecord treats
			// both cases as null.
			if (record.wave != null) {
				object.addProperty(StringKeys.encode("wave", cache), record.wave);
			}
			if (record.label != null) {
				// Key of the label property
				StringBuilder b = new StringBuilder();
				b.append(SegmentStrings.segment09);
				b.append(SegmentStrings.segment02);
				b.append(SegmentStrings.segment18);
				b.append(SegmentStrings.segment09);
				b.append(SegmentStrings.segment06);
				b.append(SegmentStrings.segment05);
				b.append(SegmentStrings.segment08);
				b.append(SegmentStrings.segment02);
				// Must produce the same label key as readRecord.
				uj$$ExternalSyntheticLambda26.m(b, SegmentStrings.segment10, SegmentStrings.segment05, SegmentStrings.segment18, SegmentStrings.segment06);
				object.addProperty(b.append(SegmentStrings.segment13).append(SegmentStrings.segment19).toString(), record.label);
			}
			if (record.extra != null) {
				object.addProperty(ExtraKeys.extraKey(), record.extra);
			}
			// commit writes synchronously. Its success flag is not checked, and the item id is
			// returned either way.
			editor.putString(key, object.toString()).commit();
			id = item.getId();
		}
		return id;
	}

	@Override
	public final List listRecords(int i, String str) {
		throw new UnsupportedOperationException();
	}
}
