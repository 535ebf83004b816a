/*
 * Turns an optional BLE scan record into a JSON string, adding each field only when the extractor
 * returns a non-null value, so absent fields leave no key. The injected key set supplies the
 * output property names. A null record yields null rather than an empty object.
 */
package com.garlano.mytunerlib.scanner

import android.bluetooth.le.ScanRecord
import com.garlano.mytunerlib.bluetooth.ScanRecordExtractor
import com.garlano.mytunerlib.scanner.keys.ScanRecordKeys
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ScanRecordJsonMapper(private val keyNames: ScanRecordKeys) {

    fun map(scanRecord: ScanRecord?): String? {
        scanRecord ?: return null

        val json = JsonObject()

        ScanRecordExtractor.flags(scanRecord)?.let {
            json.addProperty(keyNames.flags.value, it)
        }

        // Bytes are written as signed ints, so 0xFF appears as -1 in the array.
        ScanRecordExtractor.bytes(scanRecord)?.let { bytes ->
            val array = JsonArray()
            for (b in bytes) {
                array.add(b.toInt())
            }
            json.add(keyNames.bytes.value, array)
        }

        ScanRecordExtractor.manufacturerData(scanRecord)?.let { data ->
            val manufacturerJson = JsonObject()
            val size = data.size()
            // Walks the entries by index, and each key, for example 76, becomes the JSON property
            // name "76".
            for (i in 0 until size) {
                val value = data.valueAt(i)
                val key = data.keyAt(i)
                // Entries with a null payload are skipped, yet the manufacturer object is still
                // added even when it ends up empty.
                if (value != null) {
                    val array = JsonArray()
                    for (b in value) {
                        array.add(b.toInt())
                    }
                    manufacturerJson.add(key.toString(), array)
                }
            }
            json.add(keyNames.manufacturerData.value, manufacturerJson)
        }

        ScanRecordExtractor.toJsonArray(ScanRecordExtractor.serviceUuids(scanRecord))?.let {
            json.add(keyNames.serviceUuids.value, it)
        }

        ScanRecordExtractor.toJsonArray(ScanRecordExtractor.solicitationUuids(scanRecord))?.let {
            json.add(keyNames.serviceSolicitationUuids.value, it)
        }

        ScanRecordExtractor.txPowerLevel(scanRecord)?.let {
            json.addProperty(keyNames.txPowerLevel.value, it)
        }

        ScanRecordExtractor.toJsonObject(ScanRecordExtractor.serviceData(scanRecord))?.let {
            json.add(keyNames.serviceData.value, it)
        }

        return json.toString()
    }
}
