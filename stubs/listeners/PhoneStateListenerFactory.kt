// Stand-in for the cyleren SDK core, which is not served: makes the PhoneStateListener that turns
// service state, signal and display info changes into events for the telephony listener.
package listeners

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import com.cyleren.sdk.data.telephony.TelephonyPhoneStateListener
import events.TelephonyEvent

class PhoneStateListenerFactory(
    private val listener: TelephonyPhoneStateListener,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : () -> Any {
    override fun invoke(): Any = object : PhoneStateListener() {
        override fun onServiceStateChanged(serviceState: ServiceState) =
            listener.dispatchEvent(TelephonyEvent("service_state", serviceState.state.toString()))

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) =
            listener.dispatchEvent(TelephonyEvent("signal_level", signalStrength.level.toString()))

        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) =
            listener.dispatchEvent(TelephonyEvent("display_info", telephonyDisplayInfo.overrideNetworkType.toString()))
    }
}
