/*
 * Moshi adapter that reads and writes AgreementImageDto. fromJson walks one JSON object and
 * matches each name against a fixed option list, and toJson writes header and then selector. A
 * single nested adapter handles both themed-string fields.
 */
package com.yandex.bank.core.transfer.utils.domain.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.yandex.bank.core.common.data.network.dto.Themes
import java.util.Objects

internal class AgreementImageDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AgreementImageDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("header", "selector")

    private val nullableThemesOfStringAdapter: JsonAdapter<Themes<String>?> =
        moshi.adapter(Types.newParameterizedType(Themes::class.java, String::class.java), emptySet(), "header")

    override fun fromJson(reader: JsonReader): AgreementImageDto? {
        var header: Themes<String>? = null
        var selector: Themes<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns a field's index in options: 0 for header and 1 for selector. An
            // unknown name gives -1, and that name and its value are skipped so extra fields don't
            // stop parsing.
            when (reader.selectName(options)) {
                0 -> header = nullableThemesOfStringAdapter.fromJson(reader)
                1 -> selector = nullableThemesOfStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field that is absent from the JSON stays null.
        return AgreementImageDto(
            header = header,
            selector = selector
        )
    }

    override fun toJson(writer: JsonWriter, value: AgreementImageDto?) {
        // A null DTO throws here, so a caller that needs null support must wrap the adapter in
        // nullSafe().
        val value_ = Objects.requireNonNull<AgreementImageDto>(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("header")
        nullableThemesOfStringAdapter.toJson(writer, value_.header)
        writer.name("selector")
        nullableThemesOfStringAdapter.toJson(writer, value_.selector)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AgreementImageDto)"
    }
}
