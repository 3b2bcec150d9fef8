/*
 * Fetches the fast-payment bank directory as JSON and turns each entry of its dictionary array
 * into an NspkApp, inside a Promise.
 */
package nspk

import com.yandex.xplat.common.Promise
import org.json.JSONObject
import java.net.URL

/** The fast-payment bank directory at [baseUrl]. */
class NspkBackendApi(private val baseUrl: () -> URL) {

    /** One entry of the directory. */
    data class NspkApp(
        val bankId: String,
        val name: String,
        val logoUrl: String,
        val description: String?,
        val isSupported: Boolean?,
        val packageName: String?,
    )

    fun loadApps(): Promise<List<NspkApp>> = Promise.run {
        /**
         * The base URL is read again on each load, and the file name resolves against it as a
         * relative URL, so a base without a trailing slash loses its last path segment.
         */
        val json = JSONObject(URL(baseUrl(), "c2bmembers.json").readText())
        val list = json.getJSONArray("dictionary")
        (0 until list.length()).map { list.getJSONObject(it) }.map {
            // Missing optional keys come back from optString as empty strings, which become null
            // here, except the logo, which stays empty.
            NspkApp(
                it.getString("schema"),
                it.getString("bankName"),
                it.optString("logoURL"),
                it.optString("description").ifEmpty { null },
                if (it.has("isSupported")) it.getBoolean("isSupported") else null,
                it.optString("package_name").ifEmpty { null },
            )
        }
    }
}
