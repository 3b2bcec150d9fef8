/*
 * Plain coupon record whose fields are all nullable and default to null, and which implements
 * Serializable.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/**
 * Only title and subtitle can be reassigned; equals, hashCode and copy compare all seven
 * properties.
 */
data class Coupon(
    val id: String? = null,
    val companyName: String? = null,
    val sum: Double? = null,
    val expireDay: Int? = null,
    val completed: Boolean? = null,
    var title: String? = null,
    var subtitle: String? = null,
) : Serializable
