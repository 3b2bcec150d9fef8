/*
 * Serializable record of one discount entry; every field is nullable, including both Boolean
 * flags, so callers must treat null as a distinct third state.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Discount(val id: String?,
                    val title: String?,
                    val value: String?,
                    val description: String?,
                    val logoUrl: String?,
                    val actionUrl: String?,
                    val isRemoved: Boolean?,
                    val deeplinkUrl: String?,
                    val storeDeeplinkUrl: String?,
                    val textColor: String?,
                    val isNeedAsyncLoad: Boolean?) : Serializable
