/*
 * Serializable titled group of discounts; title nullable, item list not.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class DiscountGroup(val title: String?,
                         val items: List<Discount>) : Serializable
