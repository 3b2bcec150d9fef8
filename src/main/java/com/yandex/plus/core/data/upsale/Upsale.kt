package com.yandex.plus.core.data.upsale

import android.os.Parcelable
import com.yandex.plus.core.data.common.PlusThemedImage
import kotlinx.parcelize.Parcelize

/** What the plus backend offers after a purchase: a link, a subscription or tariffs, each with the texts of its screen. */
sealed interface Upsale {
    val title: String
    val url: String
    val template: Template

    data class Link(override val title: String, override val url: String, override val template: Template) : Upsale

    data class Subscription(override val title: String, override val url: String, override val template: Template) : Upsale

    data class Tariff(override val title: String, override val url: String, val tariffIds: List<String>, override val template: Template) : Upsale

    /** The upsale screen's texts, its list of benefits and its heading image in the light and dark themes. */
    @Parcelize
    data class Template(
        val title: String,
        val subtitle: String,
        val offerText: String,
        val additionalOfferText: String,
        val acceptButtonText: String,
        val rejectButtonText: String,
        val benefits: List<String>,
        val headingImage: PlusThemedImage,
    ) : Parcelable
}
