/*
 * Wraps an optional coupon, which defaults to null when not supplied.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.Coupon

data class CouponResponse(
    val coupon: Coupon? = null
) : Serializable
