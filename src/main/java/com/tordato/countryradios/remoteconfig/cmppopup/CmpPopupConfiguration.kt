package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

/** The consent popup settings from remote config (CONSENT_CONFIGURATION, a JSON object). */
class CmpPopupConfiguration(val values: Map<String, Any?>) {
    companion object {
        @JvmField
        val DEFAULT = CmpPopupConfiguration(emptyMap())

        fun parse(json: String): CmpPopupConfiguration =
            JSONObject(json).let { o -> CmpPopupConfiguration(o.keys().asSequence().associateWith { o.opt(it) }) }
    }
}
