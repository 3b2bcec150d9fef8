/*
 * Models the JSON bodies of the Data Sync API as Gson-mapped Kotlin classes, with @SerializedName
 * giving each wire name. Incoming data flows from Response to RecordsResponse to TableResponse to
 * a list of FieldValueData, and each FieldValueData holds a ValueData whose type tag says which
 * payload property to read. Outgoing edits travel through ChangeRequest, Record and Record.Change,
 * reusing the same Collection, Field and ValueData types, so changing a wire name in one enum
 * affects both directions. The two extension functions at the end read typed values out of a
 * record's field list.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import com.google.gson.annotations.SerializedName

/**
 * Набор моделей Data Sync API
 */
object DataSync {

    /**
     * Root of a sync response. Every nested class also implements Serializable, because Java
     * serialization of this object fails with NotSerializableException on any field whose class
     * does not.
     */
    data class Response(
        /**
         * Количество записей
         */
        @SerializedName("records_count")
        val recordsCount: Int,
        /**
         * Дата создания
         */
        val created: String,
        /**
         * дата изменения
         */
        val modified: String,
        /**
         * Записи
         */
        val records: RecordsResponse,
        /**
         * Версия данных
         */
        val revision: Int,
    ): Serializable {

        /**
         * Данные ответа
         */
        data class RecordsResponse(
            /**
             * Записи
             */
            val items: List<TableResponse>
        ): Serializable

        /**
         * Запись таблицы в ответе
         */
        data class TableResponse(
            /**
             * Идентификатор записи
             */
            @SerializedName("record_id")
            val recordId: String,
            /**
             * Идентификатор коллекции
             */
            @SerializedName("collection_id")
            val collectionId: Collection,
            /**
             * Ревизия
             */
            val revision: Int,
            /**
             * Значения полей
             */
            val fields: List<FieldValueData>,
        ): Serializable
    }

    data class FieldValueData(
        /**
         * Идентификатор поля
         */
        @SerializedName("field_id")
        val fieldId: Field,
        /**
         * Значение
         */
        val value: ValueData
    ): Serializable

    /**
     * Tagged value: type selects which of the nullable payload properties carries the data, and
     * the other payload properties are expected to stay null.
     */
    data class ValueData(
        val type: ValueType,
        val string: String? = null,
        val integer: Int? = null,
        val datetime: String? = null,
        val boolean: Boolean? = null,
        val double: Double? = null,
    ): Serializable

    data class TableDeltasInfo(
        /**
         * Ревизия
         */
        val revision: Int,
        /**
         * количество записей
         */
        val total: Int
    ): Serializable

    /**
     * Коллекции
     */
    enum class Collection {

        /**
         * Constant names exist only on the Kotlin side. The SerializedName string is what must
         * match the server, so Cars can be renamed freely but "cars" cannot.
         */
        @SerializedName("cars")
        Cars,

        @SerializedName("common_addresses")
        CommonAddresses,

        /**
         * Unknown has no SerializedName, so no wire string names it directly; it carries the
         * DefaultValue annotation instead.
         */
        @DefaultValue
        Unknown;

    }

    /**
     * Тип значения
     */
    enum class ValueType {

        /**
         * Строка
         */
        @SerializedName("string")
        String,

        /**
         * Целое число
         */
        @SerializedName("integer")
        Integer,

        /**
         * Дата и время
         */
        @SerializedName("datetime")
        Datetime,

        /**
         * Логический тип данных
         */
        @SerializedName("boolean")
        Boolean,

        /**
         * Число с плавающей точкой двойной точности
         */
        @SerializedName("double")
        Double,

        @DefaultValue
        Unknown
    }

    /**
     * Тип изменения в записи
     */
    enum class ChangeType {
        /**
         * Unlike Collection, ValueType and Field, ChangeType has no Unknown constant.
         */
        @SerializedName("set")
        Set,

        @SerializedName("delete")
        Delete,
    }

    enum class Field {

        // Данные машины

        @SerializedName("color")
        Color,

        @SerializedName("year")
        Year,

        @SerializedName("engine")
        Engine,

        @SerializedName("model")
        Model,

        @SerializedName("title")
        Title,

        /**
         * Here the wire name differs from the constant name: JSON "licensePlateNumber" maps to
         * Number, and just below, "autoRuVehicleId" maps to AutoRuId.
         */
        @SerializedName("licensePlateNumber")
        Number,

        @SerializedName("autoRuVehicleId")
        AutoRuId,

        @SerializedName("isDefaultCar")
        IsDefaultCar,

        // Данные адреса

        @SerializedName("address_line")
        Address,

        @SerializedName("address_line_short")
        AddressShort,

        @SerializedName("latitude")
        Latitude,

        @SerializedName("longitude")
        Longitude,

        // Общие
        @SerializedName("created")
        Created,

        @SerializedName("last_used")
        LastUsed,

        @SerializedName("modified")
        Modified,

        @DefaultValue
        Unknown;

    }

    /**
     * Данные изменений
     */
    data class ChangeRequest(
        /**
         * Записи
         */
        val changes: List<Record>
    ): Serializable

    /**
     * One changed record in a ChangeRequest. recordId may be left null, and each entry in changes
     * sets or deletes a single field under its own ChangeType.
     */
    data class Record(

        /**
         * Тип изменения записи
         */
        @SerializedName("change_type")
        val changeType: ChangeType,

        /**
         * Идентификатор записи
         */
        @SerializedName("record_id")
        val recordId: String? = null,

        /**
         * Идентификатор коллекции
         */
        @SerializedName("collection_id")
        val collectionId: Collection,

        /**
         * Изменения полей
         */
        val changes: List<Change>

    ): Serializable {

        /**
         * Изменение конкретного поля в записи
         */
        data class Change(
            @SerializedName("change_type")
            val changeType: ChangeType,
            @SerializedName("field_id")
            val fieldId: Field,
            val value: ValueData,
        ): Serializable
    }

    /**
     * Значение соответствующего типу поля; для логического и неизвестного типа null
     */
    fun ValueData.getField(): Any? {
        // Reads only the property named by type and ignores the others, so ValueData(type =
        // Integer, integer = 5, string = "x") yields 5.
        return when (type) {
            ValueType.String -> string
            ValueType.Integer -> integer
            ValueType.Datetime -> datetime
            ValueType.Double -> double
            else -> null
        }
    }

    /**
     * Получить значение поля по идентификатору
     */
    fun List<FieldValueData>.getValueByFieldId(fieldId: Field): Any? {
        // Only the first entry with a matching fieldId is used, so later duplicates are ignored. A
        // missing field and a present field whose value resolves to null both return null, so
        // callers cannot tell them apart.
        return firstOrNull { it.fieldId == fieldId }?.value?.let { it.getField() }
    }

}
