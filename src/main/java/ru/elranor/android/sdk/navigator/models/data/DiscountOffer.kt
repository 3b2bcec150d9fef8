/*
 * Serializable offer whose fields are mutable and default to null, allowing empty construction.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class DiscountOffer(
    var deepLink: String? = null,
    var deepLinkTitle: String? = null,
    var text: String? = null,
    var textColor: String? = null,
    var icon: String? = null
) : Serializable
