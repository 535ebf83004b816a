/*
 * Turns SDK configuration and permission state into named analytics events and hands each one,
 * with a bundle carrying its tag, to SDKState for logging. Every path ends in pushEvent, which
 * sends only when the sdkAnalyticEvent flag read from the shared ConfigurationHolder is true, and
 * pushError uses the same flag. The companion holds the event-name constants, the prefixes that
 * pushEventForAll prepends, and a shared instance created on first use. The flag is read once,
 * when the class is initialized, so configuration set later does not change whether events are
 * sent.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context
import android.os.Bundle

import com.pelmelix.m2sdk.configuration.ConfigurationHolder
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.permissions.PermissionChecker

open class FirebaseAnalyticsEvents {

    /**
     * Sends three events per call, all under TAG_TRANSMIT: the total, then one event from the
     * sharing enabled/disabled pair and one from the transmission enabled/disabled pair, so each
     * total is matched by one event in each pair.
     */
    internal fun logConfiguration() {
        // Reuses the shared ConfigurationHolder, or creates one and stores it when none exists so
        // later readers get the same object.
        val configuration = ConfigurationHolder.instance
            ?: ConfigurationHolder().also { ConfigurationHolder.instance = it }

        pushEvent(
            tag = TAG_TRANSMIT,
            event = CONFIGURATION_TOTAL
        )

        // if crowdsourcing is enabled
        pushEvent(
            tag = TAG_TRANSMIT,
            event = if (configuration.isCrowdSourceSharingOn()) CONFIGURATION_SHARING_ENABLED
            else CONFIGURATION_SHARING_DISABLED
        )

        // if data transmission is enabled
        pushEvent(
            tag = TAG_TRANSMIT,
            event = if (configuration.isTransmitting()) CONFIGURATION_TRANSMISSION_ENABLED
            else CONFIGURATION_TRANSMISSION_DISABLED
        )
    }

    /**
     * Sends PERMISSIONS_TOTAL and then one of four outcome events based on the two grant checks;
     * for example, location granted with phone state denied sends
     * PERMISSIONS_LOCATION_ONLY_ACCEPTED.
     */
    internal fun logPermissions(context: Context) {
        val hasLocationPermissions = PermissionChecker.isLocationPermissionGranted(context)
        val hasPhoneStatePermissions = PermissionChecker.isReadPhoneStatePermissionGranted(context)

        pushEvent(
            tag = TAG_TRANSMIT,
            event = PERMISSIONS_TOTAL
        )

        // Both-granted is tested first, so the single-grant branches are reached only when exactly
        // one check passed, and the final else only when neither did.
        if (hasLocationPermissions && hasPhoneStatePermissions) {
            pushEvent(
                tag = TAG_TRANSMIT,
                event = PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED
            )
        } else if (hasLocationPermissions) {
            pushEvent(
                tag = TAG_TRANSMIT,
                event = PERMISSIONS_LOCATION_ONLY_ACCEPTED
            )
        } else if (hasPhoneStatePermissions) {
            pushEvent(
                tag = TAG_TRANSMIT,
                event = PERMISSIONS_READ_PHONE_ONLY_ACCEPTED
            )
        } else {
            pushEvent(
                tag = TAG_TRANSMIT,
                event = PERMISSIONS_LOCATION_READ_PHONE_DENIED
            )
        }
    }

    /**
     * Forwards the throwable to SDKState only when the flag is true; a null or false flag drops it
     * without any other action.
     */
    fun pushError(t: Throwable) {
        if (sdkAnalyticEvent == true) {
            SDKState.getInstance().pushError(t)
        }
    }

    /**
     * Every event carries one parameter, the tag stored under FIREBASE_TAG_KEY, and is handed to
     * SDKState as an (event name, bundle) pair.
     */
    fun pushEvent(tag: String, event: String) {
        val parameters = Bundle()
        parameters.putString(FIREBASE_TAG_KEY, tag)

        // The flag is nullable, so comparing it with true treats a missing or unset configuration
        // value as disabled.
        if (sdkAnalyticEvent == true) {
            SDKState.getInstance().pushLogEvent(event to parameters)
        }
    }

    /**
     * Sends the same event four times, once per prefix, in the order ndt_, mnsi_, no_signal_,
     * wifi_; for example TRANSMIT_BUILD becomes ndt_transmit_build, mnsi_transmit_build,
     * no_signal_transmit_build and wifi_transmit_build. FIREBASE_TAG_LOCATION is not one of these
     * prefixes.
     */
    fun pushEventForAll(tag: String, event: String) {
        pushEvent(tag = tag, event = FIREBASE_TAG_NDT + event)
        pushEvent(tag = tag, event = FIREBASE_TAG_MNSI + event)
        pushEvent(tag = tag, event = FIREBASE_TAG_NO_SIGNAL + event)
        pushEvent(tag = tag, event = FIREBASE_TAG_WIFI + event)
    }

    companion object {
        const val NDT_TEST_TOTAL_NOT_SAVED = "ndt_test_total_not_saved"
        const val NDT_TEST_TOTAL_SAVED = "ndt_test_total_saved"
        const val NDT_TEST_TOTAL_FAILED = "ndt_test_total_failed"
        const val NDT_TEST_FAILED_USER = "ndt_test_failed_user"
        const val NDT_TEST_FAILED_AUTO_FULL = "ndt_test_failed_auto_full"
        const val NDT_TEST_FAILED_AUTO_LATENCY = "ndt_test_failed_auto_latency"
        const val NDT_TEST_AUTO_FULL_NOT_SAVED = "ndt_test_auto_full_not_saved"
        const val NDT_TEST_AUTO_FULL_SAVED = "ndt_test_auto_full_saved"
        const val NDT_TEST_AUTO_LATENCY_NOT_SAVED = "ndt_test_auto_latency_not_saved"
        const val NDT_TEST_AUTO_LATENCY_SAVED = "ndt_test_auto_latency_saved"
        const val NDT_TEST_USER_NOT_SAVED = "ndt_test_user_not_saved"
        const val NDT_TEST_USER_SAVED = "ndt_test_user_saved"
        const val NDT_TEST_SERVER_NULL = "ndt_test_server_null"
        const val NDT_TEST_CONNECTION_TYPE_ERROR = "ndt_test_connection_type_error"
        const val NDT_TEST_CONFIG_UPDATE_FAILED_30 = "ndt_test_config_update_failed_30"

        const val NETWORK_COLLECTION_RUNNING = "network_collection_running"
        const val WIFI_COLLECTION_RUNNING = "wifi_collection_running"
        const val LOCATION_COLLECTION_RUNNING = "location_collection_running"

        // ********** Permission events **********
        const val PERMISSIONS_TOTAL = "permissions_total"
        const val PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED =
            "permissions_location_read_phone_accepted"
        const val PERMISSIONS_READ_PHONE_ONLY_ACCEPTED = "permissions_read_phone_only_accepted"
        const val PERMISSIONS_LOCATION_ONLY_ACCEPTED = "permissions_location_only_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_DENIED = "permissions_location_read_phone_denied"

        // ********** Configuration events **********
        const val CONFIGURATION_TOTAL = "configuration_total"
        const val CONFIGURATION_SHARING_ENABLED = "configuration_sharing_enabled"
        const val CONFIGURATION_SHARING_DISABLED = "configuration_sharing_disabled"
        const val CONFIGURATION_TRANSMISSION_ENABLED = "configuration_transmission_enabled"
        const val CONFIGURATION_TRANSMISSION_DISABLED = "configuration_transmission_disabled"

        // ********** Transmit events **********
        const val TRANSMIT_BUILD = "transmit_build"
        const val TRANSMIT_SUBMIT = "transmit_submit"
        const val TRANSMIT_BUILD_PACKETS_BUILT = "transmit_build_packets_built"
        const val TRANSMIT_BUILD_HAS_RECORDS = "transmit_build_has_records"
        const val TRANSMIT_BUILD_MARKED = "transmit_build_marked"
        const val TRANSMIT_BUILD_ERROR = "transmit_build_error"
        const val TRANSMIT_FILES_NOT_EMPTY = "transmit_files_not_empty"
        const val TRANSMIT_FILES_NOT_DELETED = "transmit_files_not_deleted"
        const val TRANSMIT_TOO_OLD = "transmit_files_too_old"
        const val TRANSMIT_SUBMIT_NOT_SUCCESS = "transmit_submit_not_success"
        const val TRANSMIT_SUBMIT_TRY_DELETE_FILES = "transmit_submit_try_delete_files"
        const val TRANSMIT_SUBMIT_ERROR = "transmit_submit_error"
        const val TRANSMIT_SUBMIT_ERROR_TIMEOUT = "transmit_submit_error_timeout"
        const val TRANSMIT_SUBMIT_ERROR_NO_HOST = "transmit_submit_error_no_host"
        const val TRANSMIT_SUBMIT_SUCCESS = "transmit_submit_success"
        const val TRANSMIT_SUBMIT_FILE = "transmit_submit_file"
        const val TRANSMIT_SUBMIT_DUPLICATE = "transmit_submit_duplicate"
        const val TRANSMIT_SUBMIT_FILES_DELETED = "transmit_submit_files_deleted"
        const val TRANSMIT_ENTRY_UNDER_100 = "transmit_entry_under_100"
        const val TRANSMIT_ENTRY_OVER_100 = "transmit_entry_over_100"
        const val TRANSMIT_ENTRY_OVER_200 = "transmit_entry_over_200"
        const val TRANSMIT_ENTRY_OVER_300 = "transmit_entry_over_300"
        const val TRANSMIT_ENTRY_OVER_400 = "transmit_entry_over_400"
        const val TRANSMIT_ENTRY_OVER_500 = "transmit_entry_over_500"
        const val TRANSMIT_ENTRY_OVER_600 = "transmit_entry_over_600"

        // ********** RTBF Events **********
        const val RTBF_EXECUTED = "rtbf_executed"
        const val RTBF_SERVER_REQUEST = "rtbf_server_request"
        const val RTBF_SERVER_REQUEST_NO_NEED = "rtbf_server_request_no_need"
        const val RTBF_LOCAL_WIPE = "rtbf_local_wipe"
        const val RTBF_LOCAL_WIPE_ERROR = "rtbf_local_wipe_error"
        const val RTBF_SERVER_500 = "rtbf_server_500"
        const val RTBF_SERVER_400 = "rtbf_server_400"
        const val RTBF_SERVER_202 = "rtbf_server_202"
        const val RTBF_SERVER_202_NO_MATCH = "rtbf_server_202_no_match"

        // ********** Firebase tag key and tags **********
        private const val FIREBASE_TAG_KEY = "firebase_tag_key"
        const val FIREBASE_TAG_NDT = "ndt_"
        const val FIREBASE_TAG_MNSI = "mnsi_"
        const val FIREBASE_TAG_NO_SIGNAL = "no_signal_"
        const val FIREBASE_TAG_LOCATION = "location_"
        const val FIREBASE_TAG_WIFI = "wifi_"
        /**
         * Tag used by logConfiguration and logPermissions for all of their events.
         */
        private const val TAG_TRANSMIT = "tag_transmit"

        /**
         * Backing field for getInstance. The class also has a public constructor, so instances
         * created elsewhere are separate from this one.
         */
        private var _instance: FirebaseAnalyticsEvents? = null

        /**
         * Singleton method to instantiate the class only once.
         * */
        @Synchronized
        fun getInstance(): FirebaseAnalyticsEvents? {
            // The check and the assignment both run inside the synchronized method, so concurrent
            // first calls create a single instance, and the result is never null even though the
            // return type allows it.
            if (_instance == null) {
                _instance = FirebaseAnalyticsEvents()
            }
            return _instance
        }

        // Store the value in a companion object (static)
        private val sdkAnalyticEvent: Boolean? =
            (ConfigurationHolder.instance
                ?: ConfigurationHolder().also { ConfigurationHolder.instance = it })
                .m2Configuration?.sdkAnalyticEvent

    }
}
