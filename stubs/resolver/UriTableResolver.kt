// Stand-in for the cyleren SDK core, which is not served: maps a provider URI to the SDK table it names.
package resolver

import android.net.Uri
import com.cyleren.DatabaseHelper
import com.cyleren.ProviderConfig

class UriTableResolver(private val config: ProviderConfig) {
    /** content://<authority>/<table> gives the table, if the SDK has it; any other URI gives null. */
    fun getTableName(uri: Uri): String? =
        uri.pathSegments.singleOrNull()?.takeIf { uri.authority == config.authority && it in DatabaseHelper.TABLES }
}
