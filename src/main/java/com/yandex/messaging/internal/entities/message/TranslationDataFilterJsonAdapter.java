/*
 * Reads and writes a TranslationDataFilter as a JSON object with the single key LanguageCode. The
 * constructor builds the name options and a String adapter once from the given Moshi, and both
 * directions reuse them. fromJson scans the object key by key and builds the filter only after
 * endObject. A missing or null code fails with JsonDataException instead of producing a filter.
 */
package com.yandex.messaging.internal.entities.message;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class TranslationDataFilterJsonAdapter extends JsonAdapter<TranslationDataFilter> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public TranslationDataFilterJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Options lets selectName match keys by index: LanguageCode is 0, and any other key gives
        // -1.
        JsonReader.Options options = JsonReader.Options.of("LanguageCode");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"LanguageCode\")");
        this.options = options;
        JsonAdapter adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "language");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…ySet(),\n      \"language\")");
        this.stringAdapter = adapter;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public TranslationDataFilter fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        String language = null;
        while (jsonReader.hasNext()) {
            // For example, {"LanguageCode":"en","x":1} selects 0 for the first key and -1 for x,
            // which is then skipped.
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    // A repeated LanguageCode key overwrites the earlier value, so the last one
                    // wins.
                    language = this.stringAdapter.fromJson(jsonReader);
                    // An explicit JSON null fails at once rather than being treated as an absent
                    // key.
                    if (language == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("language", "LanguageCode", jsonReader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"language…  \"LanguageCode\", reader)");
                        throw unexpectedNull;
                    }
                }
            } else {
                // Unknown keys are dropped together with their values so the reader is positioned
                // at the next key.
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        if (language != null) {
            return new TranslationDataFilter(language);
        }
        // Reached when the object had no LanguageCode key, including an empty object.
        JsonDataException missingProperty = Util.missingProperty("language", "LanguageCode", jsonReader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"languag…, \"LanguageCode\", reader)");
        throw missingProperty;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter jsonWriter, TranslationDataFilter translationDataFilter) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // Null input is refused here; callers that must write null have to wrap the adapter with
        // nullSafe.
        Objects.requireNonNull(translationDataFilter, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("LanguageCode");
        this.stringAdapter.toJson(jsonWriter, translationDataFilter.getLanguage());
        jsonWriter.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(TranslationDataFilter)";
    }
}
