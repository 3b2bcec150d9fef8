/*
 * Serializable, immutable link descriptor whose optional fallback is another DeepLink, so
 * fallbacks can chain.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class DeepLink(
    val packageName: String? = null,
    val deeplink: String? = null,
    val signature: String? = null,
    val icon: String? = null,
    val title: String? = null,
    val clipboard: String? = null,
    val fallback: DeepLink? = null,
) : Serializable {

    /**
     * False when clipboard is null or empty.
     */
    val isCopy: Boolean
        get() = clipboard.isNullOrEmpty().not()
}
