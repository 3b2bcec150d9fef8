/*
 * Reports device facts: a display name built once from manufacturer and model, the default
 * locale's language, the Android release, and whether the active network uses a VPN transport. The
 * name goes through a private normalizer that capitalises word starts and keeps only printable
 * ASCII.
 */
package ru.elranor.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.util.Locale

object DeviceUtil {

    val deviceName: String by lazy {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        runCatching {
            // When the model already contains the manufacturer (say "Abc" and "Abc X1"), only the
            // model is used; a null result or any exception gives "Unknown".
            if (model.contains(manufacturer)) {
                model.normalizeName()
            } else {
                "$manufacturer $model".normalizeName()
            }
        }.getOrNull() ?: "Unknown"
    }

    val languageCode: String
        get() = Locale.getDefault().language

    /** The device's Android version ("14"). */
    fun phoneVersion(): String = Build.VERSION.RELEASE

    private fun String?.normalizeName(): String? {
        return this
            ?.takeUnless { it.isBlank() }
            ?.let {
                buildString {
                    var isPreviousCharWhitespace = true
                    for (ch in it.toCharArray()) {
                        // The flag starts true, so the first letter and any letter after
                        // whitespace is upper-cased, and whitespace re-arms the flag: "abc x1"
                        // becomes "Abc X1".
                        val character = if (ch.isLetter() && isPreviousCharWhitespace || ch.isWhitespace()) {
                            ch.uppercaseChar().also { char -> isPreviousCharWhitespace = char.isWhitespace() }
                        } else {
                            ch
                        }
                        // Characters outside space to tilde, such as tabs or non-ASCII letters,
                        // are dropped.
                        if (character in printableChars) {
                            append(character)
                        }
                    }
                }
            }
    }

    private val printableChars = ' '..'~'

    /**
     * Returns false when the service, the active network or its capabilities are missing.
     */
    fun isVpnActive(context: Context): Boolean {
        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?: return false
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
}
