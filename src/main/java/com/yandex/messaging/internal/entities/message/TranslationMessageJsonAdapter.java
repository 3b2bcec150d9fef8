/*
 * Converts TranslationMessage to and from a JSON object with the keys TranslationWithRef and
 * ForwardedTranslations. For each Moshi instance the constructor resolves a name matcher, an
 * adapter for a single TranslationWithRef, and an array adapter built with Types.arrayOf. Both the
 * read path and the write path delegate element work to these adapters. fromJson collects both
 * values in locals while scanning. After endObject it checks the main translation first and the
 * forwarded array second, so both keys are required and neither may be JSON null.
 */
package com.yandex.messaging.internal.entities.message;


import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class TranslationMessageJsonAdapter extends JsonAdapter<TranslationMessage> {
    private final JsonAdapter<TranslationWithRef[]> arrayOfTranslationWithRefAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<TranslationWithRef> translationWithRefAdapter;

    public TranslationMessageJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Key order here fixes the indexes selectName returns: TranslationWithRef is 0,
        // ForwardedTranslations is 1, and anything else is -1.
        JsonReader.Options options = JsonReader.Options.of("TranslationWithRef", "ForwardedTranslations");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"TranslationWithRef\",… \"ForwardedTranslations\")");
        this.options = options;
        JsonAdapter adapter = moshi.adapter(TranslationWithRef.class, EmptySet.INSTANCE, "translationWithRef");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Translatio…(), \"translationWithRef\")");
        this.translationWithRefAdapter = adapter;
        // Types.arrayOf makes Moshi produce a TranslationWithRef[] adapter, so
        // ForwardedTranslations is read as a JSON array of TranslationWithRef objects.
        this.arrayOfTranslationWithRefAdapter = moshi.adapter(Types.arrayOf(TranslationWithRef.class), EmptySet.INSTANCE, "forwardedTranslations");
    }

    @Override // com.squareup.moshi.JsonAdapter
    public TranslationMessage fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        TranslationWithRef translationWithRef = null;
        // Both locals stay null until their key is seen, so a null after the loop means that key
        // was absent.
        TranslationWithRef[] forwardedTranslations = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                // Index 1 is the forwarded array and index 0 falls to the else branch; a repeated
                // key overwrites the earlier value.
                if (selectName != 0) {
                    if (selectName == 1) {
                        forwardedTranslations = this.arrayOfTranslationWithRefAdapter.fromJson(jsonReader);
                        // An empty JSON array decodes to a zero-length array and passes; only an
                        // explicit null fails.
                        if (forwardedTranslations == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("forwardedTranslations", "ForwardedTranslations", jsonReader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"forwarde…dedTranslations\", reader)");
                            throw unexpectedNull;
                        }
                    }
                } else {
                    translationWithRef = this.translationWithRefAdapter.fromJson(jsonReader);
                    if (translationWithRef == null) {
                        JsonDataException unexpectedNullRef = Util.unexpectedNull("translationWithRef", "TranslationWithRef", jsonReader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNullRef, "unexpectedNull(\"translat…nslationWithRef\", reader)");
                        throw unexpectedNullRef;
                    }
                }
            } else {
                // Unknown keys and their whole values, even nested objects, are skipped so parsing
                // continues at the next key.
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // If both keys are missing, the error names TranslationWithRef because it is checked
        // first.
        if (translationWithRef == null) {
            JsonDataException missingProperty = Util.missingProperty("translationWithRef", "TranslationWithRef", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"transla…nslationWithRef\", reader)");
            throw missingProperty;
        } else if (forwardedTranslations != null) {
            return new TranslationMessage(translationWithRef, forwardedTranslations);
        } else {
            JsonDataException missingForwarded = Util.missingProperty("forwardedTranslations", "ForwardedTranslations", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingForwarded, "missingProperty(\"forward…dedTranslations\", reader)");
            throw missingForwarded;
        }
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter jsonWriter, TranslationMessage translationMessage) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // Only the message itself is checked here; its fields were already required non-null at
        // construction.
        Objects.requireNonNull(translationMessage, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        // Both keys are always written, in this order, matching the two fields fromJson requires.
        jsonWriter.name("TranslationWithRef");
        this.translationWithRefAdapter.toJson(jsonWriter, translationMessage.getTranslationWithRef());
        jsonWriter.name("ForwardedTranslations");
        this.arrayOfTranslationWithRefAdapter.toJson(jsonWriter, translationMessage.getForwardedTranslations());
        jsonWriter.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(TranslationMessage)";
    }
}
