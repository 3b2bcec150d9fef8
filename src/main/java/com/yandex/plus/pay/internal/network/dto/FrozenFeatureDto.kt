package com.yandex.plus.pay.internal.network.dto

/** A feature of the user's subscription that the backend froze; nothing reads its fields. */
internal class FrozenFeatureDto
