/*
 * Reads UI flags from Firebase Remote Config into fields at construction and derives the list grid
 * span from them. Each companion getter accepts a value only when its source is remote or in-app
 * default. When parsing fails it falls back to a default. A static source also gives a default:
 * false for the clock-mode, logo and splash flags, but true for the player MREC and four-item
 * grid. The fields are snapshots, so later activations don't reach them, while the grid helpers at
 * the end query Remote Config on every call.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import emisoras.dominicanas.online.radio.R
import org.json.JSONObject

class CountryRadiosUIRemoteConfig(@JvmField val application: Application) {

    /**
     * Initializers run in declaration order, each reading whatever values are active at
     * construction.
     */
    @JvmField var remoteShowNearMePopup: NearMePopupRemoteConfig = getRemoteShowNearMePopup()

    @JvmField var useFourItems: Boolean = getRemoteUseFourItems()
    @JvmField var showAppIcon: Boolean = getRemoteShowAppIcon()
    @JvmField var enablePlayerMREC: Boolean = getRemoteEnablePlayerMREC()
    @JvmField var enableClockMode: Boolean = getRemoteEnableClockMode()
    /**
     * A non-boolean value or a static source gives false.
     */
    @JvmField var restartSplash: Boolean = FirebaseRemoteConfig.getInstance().getValue("SPLASH_1_HOUR").let {
        when (it.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching { it.asBoolean() }.getOrDefault(false)
            else -> false
        }
    }

    @JvmField var cmpConfiguration: CmpPopupConfiguration =
        getRemoteCmpConfiguration()

    /**
     * Four columns only when the flag is on and the device qualifies as a medium phone; otherwise
     * the resource value is used.
     */
    fun getTotalSpan(): Int = when {
        useFourItems && isMediumSmartphone() -> 4
        else -> application.resources.getInteger(R.integer.v_best_span_total)
    }

    fun isMediumSmartphone(): Boolean {
        // True only when the resource span is 3 and the width is at least 330 dp. For example,
        // 1080 px at density 3.0 gives 360 dp, which passes, while 720 px at 2.625 gives about 274
        // dp, which fails.
        return application.resources.getInteger(R.integer.v_best_span_total) == 3 && application.resources.displayMetrics.let { displayMetrics ->
            val density = displayMetrics.density
            // API 30 and above measure the current window bounds; older versions use the display's
            // full real size.
            val widthDp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.currentWindowMetrics.bounds.width() / density
            } else {
                @Suppress("DEPRECATION")
                val displayCompat = (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val realSize = Point().apply { displayCompat.getRealSize(this) }
                realSize.x / density
            }
            widthDp >= 330
        }
    }

    companion object {

        @JvmStatic
        fun getRemoteShowNearMePopup(): NearMePopupRemoteConfig {
            val value = FirebaseRemoteConfig.getInstance().getValue("SHOW_LOCATION_POPUP_SETTINGS")
            val default = NearMePopupRemoteConfig.DEFAULT
            return when (value.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                    // Expects a JSON object with integer popup_location and show_at_session
                    // fields. A missing field or malformed JSON throws and yields DEFAULT.
                    val json = JSONObject(value.asString())
                    val popupLocationOrdinal = json.getInt("popup_location")
                    val showAtSession = json.getInt("show_at_session")

                    // first throws when no PopupPosition has that ordinal, so an out-of-range
                    // number also falls back to DEFAULT.
                    NearMePopupRemoteConfig.PopupPosition.values().first { it.ordinal == popupLocationOrdinal }
                        .let { NearMePopupRemoteConfig(it, showAtSession) }

                }.getOrDefault(default)
                else -> default
            }
        }

        @JvmStatic
        fun getRemoteEnableClockMode(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("CLOCK_MODE2").let { value ->
                when (value.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                        value.asBoolean()
                    }.getOrDefault(false)
                    else -> false
                }
            }
        }

        @JvmStatic
        fun getRemoteEnablePlayerMREC(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("ENABLE_PLAYER_DETAIL_MREC").let { value ->
                when (value.source) {
                    // Here a parse failure gives false, but a static source gives true.
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                        value.asBoolean()
                    }.getOrDefault(false)
                    else -> true
                }
            }
        }

        @JvmStatic
        fun getRemoteUseFourItems(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("USE_GRID_FOUR").let { value ->
                when (value.source) {
                    // Same asymmetry as the MREC flag: a failed parse gives false, a static source
                    // gives true.
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                        value.asBoolean()
                    }.getOrDefault(false)
                    else -> true
                }
            }
        }

        @JvmStatic
        fun getRemoteShowAppIcon(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("SHOW_LOGO_HEADER").let { value ->
                when (value.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> runCatching {
                        value.asBoolean()
                    }.getOrDefault(false)
                    else -> false
                }
            }
        }

        @JvmStatic
        fun getRemoteCmpConfiguration(): CmpPopupConfiguration {
            return FirebaseRemoteConfig.getInstance().getValue("CONSENT_CONFIGURATION").let { value ->
                when (value.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                        // Any exception from parse is caught and replaced by
                        // CmpPopupConfiguration.DEFAULT.
                        value.asString().let(CmpPopupConfiguration.Companion::parse)
                    }.getOrDefault(CmpPopupConfiguration.DEFAULT)
                    else -> CmpPopupConfiguration.DEFAULT
                }
            }
        }

    }


    // the world lists' grid (remote GRID_WIDTH_BASED, GRID_ITEM_WIDTH_DP, GRID_ITEM_SPACING_DP)
    fun gridSpanCount(): Int = getTotalSpan()

    /**
     * Unlike the getters above, these skip the source check, so a static value reads as false or
     * 0.
     */
    fun isWidthBasedGridEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("GRID_WIDTH_BASED")

    fun widthForGridItemDp(): Int = FirebaseRemoteConfig.getInstance().getLong("GRID_ITEM_WIDTH_DP").toInt()

    fun gridItemSpacingDp(): Int = FirebaseRemoteConfig.getInstance().getLong("GRID_ITEM_SPACING_DP").toInt()
}
