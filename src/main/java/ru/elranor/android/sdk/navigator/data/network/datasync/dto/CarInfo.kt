/*
 * Maps cars both ways between data sync records of the cars collection and a serializable model.
 * toCarInfo reads a record into CarInfo, and toRecord turns a CarInfo back into a set or delete
 * record. Every field except the title is nullable.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable

data class CarInfo(
    val recordId: String,
    val color: String?,
    val year: Int?,
    val engine: String?,
    val model: String?,
    val title: String,
    val number: String?,
    val autoRuVehicleId: String?
): Serializable

/** The car of a record of the cars collection; null for a record of another collection. */
fun DataSync.Response.TableResponse.toCarInfo(): CarInfo? {
    if (collectionId != DataSync.Collection.Cars) return null
    return with(DataSync) {
        // Each value is cast to its expected type. A missing value, or one of another type such as
        // a non-Int year, becomes null; only title falls back to "" so that it stays non-null.
        CarInfo(
            recordId = recordId,
            color = fields.getValueByFieldId(DataSync.Field.Color) as? String,
            year = fields.getValueByFieldId(DataSync.Field.Year) as? Int,
            engine = fields.getValueByFieldId(DataSync.Field.Engine) as? String,
            model = fields.getValueByFieldId(DataSync.Field.Model) as? String,
            title = fields.getValueByFieldId(DataSync.Field.Title) as? String ?: "",
            number = fields.getValueByFieldId(DataSync.Field.Number) as? String,
            autoRuVehicleId = fields.getValueByFieldId(DataSync.Field.AutoRuId) as? String,
        )
    }
}

/**
 * The change of this car's record: a set writes its known fields under the new record [id], a delete removes the
 * car's own record.
 */
fun CarInfo.toRecord(change: DataSync.ChangeType, id: String): DataSync.Record {
    // A delete carries no field changes, and the id argument is not used.
    if (change == DataSync.ChangeType.Delete) {
        return DataSync.Record(change, recordId, DataSync.Collection.Cars, emptyList())
    }
    // Yields null for a null value, so listOfNotNull leaves unknown fields out instead of writing
    // empty values.
    fun text(field: DataSync.Field, value: String?) =
        value?.let { DataSync.Record.Change(change, field, DataSync.ValueData(DataSync.ValueType.String, string = it)) }
    // Year is the only field sent as an integer. Title is never null, so a car with only a title
    // gives a record with exactly one change.
    val fields = listOfNotNull(
        text(DataSync.Field.Color, color),
        year?.let { DataSync.Record.Change(change, DataSync.Field.Year, DataSync.ValueData(DataSync.ValueType.Integer, integer = it)) },
        text(DataSync.Field.Engine, engine),
        text(DataSync.Field.Model, model),
        text(DataSync.Field.Title, title),
        text(DataSync.Field.Number, number),
        text(DataSync.Field.AutoRuId, autoRuVehicleId),
    )
    return DataSync.Record(change, id, DataSync.Collection.Cars, fields)
}
