/*
 * Immutable value holding one required language code, read from the JSON key LanguageCode and
 * tagged as protobuf field 1. The constructor rejects a null code.
 */
package com.yandex.messaging.internal.entities.message;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import proto.ProtoField;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class TranslationDataFilter {

    @ProtoField(tag = 1)
    private final String language;

    public TranslationDataFilter(@Json(name = "LanguageCode") String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        this.language = language;
    }

    public final String getLanguage() {
        return this.language;
    }
}
