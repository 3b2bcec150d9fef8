/*
 * Converts Me2MeDebitConfirmRequest to and from a JSON object with the keys permission_request_id,
 * agreement_id and hmac. fromJson collects each key into a local nullable variable. After the
 * closing brace it checks that both identifiers were seen. toJson writes all three keys in a fixed
 * order. One String adapter serves both identifiers, and hmac uses its own adapter that accepts
 * null.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.core.common.data.network.dto.HmacDto

class Me2MeDebitConfirmRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Me2MeDebitConfirmRequest>() {
    /**
     * This index order must match the when branches in fromJson: 0 is permission_request_id, 1 is
     * agreement_id and 2 is hmac. Reordering it without changing the branches would put values
     * into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "permission_request_id",
        "agreement_id",
        "hmac",
    )
    /**
     * One instance is shared by both identifier fields, for reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "permissionRequestId",
    )
    private val nullableHmacDtoAdapter: JsonAdapter<HmacDto?> = moshi.adapter(
        HmacDto::class.java,
        emptySet(),
        "hmac",
    )

    override fun fromJson(reader: JsonReader): Me2MeDebitConfirmRequest {
        var permissionRequestId: String? = null
        var agreementId: String? = null
        var hmac: HmacDto? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed, name and value, so extra fields do not stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for either identifier throws immediately, whereas hmac tolerates
                // null.
                0 -> permissionRequestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "permissionRequestId",
                    "permission_request_id",
                    reader,
                )

                1 -> agreementId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "agreementId",
                    "agreement_id",
                    reader,
                )

                // A missing hmac key and an explicit null both leave hmac null, so the result
                // cannot tell them apart.
                2 -> hmac = nullableHmacDtoAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // Example: {"agreement_id":"a","hmac":null} arrives here with permissionRequestId still
        // null, so missingProperty is thrown for permission_request_id.
        return Me2MeDebitConfirmRequest(
            permissionRequestId = permissionRequestId ?: throw Util.missingProperty(
                "permissionRequestId",
                "permission_request_id",
                reader,
            ),
            agreementId = agreementId ?: throw Util.missingProperty(
                "agreementId",
                "agreement_id",
                reader,
            ),
            hmac = hmac,
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(Me2MeDebitConfirmRequest)"

    override fun toJson(
        writer: JsonWriter,
        value: Me2MeDebitConfirmRequest?,
    ) {
        // Null input throws, so writing a null request requires wrapping with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("permission_request_id")
        stringAdapter.toJson(writer, value.permissionRequestId)

        writer.name("agreement_id")
        stringAdapter.toJson(writer, value.agreementId)

        writer.name("hmac")
        nullableHmacDtoAdapter.toJson(writer, value.hmac)
        writer.endObject()
    }
}
