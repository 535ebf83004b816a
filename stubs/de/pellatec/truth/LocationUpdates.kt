// Stand-in for the pellatec location SDK's core, which is not served: the newest fix that
// UpdateReceiver hands on, for the SDK's readers.
package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.flow.MutableStateFlow

object LocationUpdates {
    val latest = MutableStateFlow<Location?>(null)
}
