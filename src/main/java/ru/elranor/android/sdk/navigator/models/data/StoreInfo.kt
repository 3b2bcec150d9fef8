/*
 * Serializable store details with a required storeId; every other field is optional.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class StoreInfo(
    val storeId: String,
    val storeName: String?,
    val messageBubbleTitle: String?,
    val messageBubbleText: String?,
    val networkName: String?,
    val enable: Boolean?,
    val maintenanceInProgress: Boolean?
) : Serializable
