/*
 * Turns a data sync table record of the common-addresses collection into a serializable address.
 * The record id becomes a Home, Work or Unknown type. Missing fields fall back to empty text or
 * zero coordinates.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable

data class AddressInfo(
    val recordId: AddressType,
    val address: String,
    val shortAddress: String,
    val latitude: Double,
    val longitude: Double
) : Serializable

/**
 * Only "home" and "work" get their own types; any other record id maps to Unknown.
 */
private fun getAddressType(recordId: String) = when (recordId) {
    "home" -> AddressType.Home
    "work" -> AddressType.Work
    else -> AddressType.Unknown
}

fun DataSync.Response.TableResponse.toAddressInfo(): AddressInfo? {

    // Fields are dropped for a record of another collection, so the function then returns null, as
    // it does when the record has no fields.
    val fields = fields?.takeIf {
        collectionId == DataSync.Collection.CommonAddresses
    }

    return fields?.let {
        with(DataSync) {
            // A value that is missing or of another type falls back to "" for text and 0.0 for
            // coordinates, so a record without latitude gives a point at latitude 0.0.
            AddressInfo(
                recordId = getAddressType(recordId),
                address = fields.getValueByFieldId(DataSync.Field.Address) as? String ?: "",
                shortAddress = fields.getValueByFieldId(DataSync.Field.AddressShort) as? String ?: "",
                longitude = (fields.getValueByFieldId(DataSync.Field.Longitude) as? Double)?.toDouble() ?: 0.0,
                latitude = (fields.getValueByFieldId(DataSync.Field.Latitude) as? Double)?.toDouble() ?: 0.0
            )
        }
    }
}
