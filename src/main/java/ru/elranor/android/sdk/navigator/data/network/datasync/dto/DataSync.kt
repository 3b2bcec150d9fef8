package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import com.google.gson.annotations.SerializedName as a_2

/**
 * Набор моделей Data Sync API
 */
object DataSync {

    /**
     * recordsCount is kept apart from records.items, and nothing here checks that the two agree.
     */
    data class Response(
        /**
         * Количество записей
         */
        @a_2("records_count")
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
            @a_2("record_id")
            val recordId: String,
            /**
             * Идентификатор коллекции
             */
            @a_2("collection_id")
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
        @a_2("field_id")
        val fieldId: Field,
        /**
         * Значение
         */
        val value: ValueData
    ): Serializable

    /**
     * Each typed member defaults to null, so a value is expected to carry the member that type
     * names. Readers choose the member by type, not by which one is non-null.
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

        @a_2("cars")
        Cars,

        @a_2("common_addresses")
        CommonAddresses,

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
        @a_2("string")
        String,

        /**
         * Целое число
         */
        @a_2("integer")
        Integer,

        /**
         * Дата и время
         */
        @a_2("datetime")
        Datetime,

        /**
         * Логический тип данных
         */
        @a_2("boolean")
        Boolean,

        /**
         * Число с плавающей точкой двойной точности
         */
        @a_2("double")
        Double,

        @DefaultValue
        Unknown
    }

    /**
     * Тип изменения в записи
     */
    enum class ChangeType {
        @a_2("set")
        Set,

        @a_2("delete")
        Delete,
    }

    enum class Field {

        // Данные машины

        @a_2("color")
        Color,

        @a_2("year")
        Year,

        @a_2("engine")
        Engine,

        @a_2("model")
        Model,

        @a_2("title")
        Title,

        @a_2("licensePlateNumber")
        Number,

        @a_2("autoRuVehicleId")
        AutoRuId,

        @a_2("isDefaultCar")
        IsDefaultCar,

        // Данные адреса

        @a_2("address_line")
        Address,

        @a_2("address_line_short")
        AddressShort,

        @a_2("latitude")
        Latitude,

        @a_2("longitude")
        Longitude,

        // Общие
        @a_2("created")
        Created,

        @a_2("last_used")
        LastUsed,

        @a_2("modified")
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
     * Only recordId has a default (null), so it may be left out. changeType, collectionId and
     * changes must always be given.
     */
    data class Record(

        /**
         * Тип изменения записи
         */
        @a_2("change_type")
        val changeType: ChangeType,

        /**
         * Идентификатор записи
         */
        @a_2("record_id")
        val recordId: String? = null,

        /**
         * Идентификатор коллекции
         */
        @a_2("collection_id")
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
            @a_2("change_type")
            val changeType: ChangeType,
            @a_2("field_id")
            val fieldId: Field,
            val value: ValueData,
        ): Serializable
    }

    /**
     * Значение соответствующего типу поля; для логического и неизвестного типа null
     */
    fun ValueData.getField(): Any? {
        // Only the member that matches type is read, and the others are ignored even when set. For
        // example, type Integer with integer = 5 and string = "x" gives 5. Boolean falls into
        // else, so a Boolean-typed value gives null here even if boolean is set. Unknown gives
        // null too.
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
        // The first entry with the given fieldId wins, and later duplicates are ignored. Null
        // means the field is absent, its typed member is null, or getField maps its type to null.
        return firstOrNull { it.fieldId == fieldId }?.value?.let { it.getField() }
    }

}
