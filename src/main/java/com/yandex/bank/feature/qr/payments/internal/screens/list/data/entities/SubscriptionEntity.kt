package com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities

import images.ImageModel

/** A merchant's QR subscription; it shimmers while its removal is [Status.CHECKING]. */
data class SubscriptionEntity(
    val id: String,
    val merchantName: String,
    val merchantDescription: String?,
    val merchantIcon: ImageModel?,
    val status: Status
) {
    enum class Status { DEFAULT, CHECKING }
}
