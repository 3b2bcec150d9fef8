/*
 * Immutable message payload pairing one main TranslationWithRef (protobuf field 1, JSON
 * TranslationWithRef) with an array of forwarded ones (field 2, JSON ForwardedTranslations). Both
 * must be non-null.
 */
package com.yandex.messaging.internal.entities.message;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import proto.ProtoField;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class TranslationMessage {

    @ProtoField(tag = 2)
    private final TranslationWithRef[] forwardedTranslations;

    @ProtoField(tag = 1)
    private final TranslationWithRef translationWithRef;

    /**
     * The array may be empty; only a null array or a null main translation is rejected.
     */
    public TranslationMessage(@Json(name = "TranslationWithRef") TranslationWithRef translationWithRef, @Json(name = "ForwardedTranslations") TranslationWithRef[] forwardedTranslations) {
        Intrinsics.checkNotNullParameter(translationWithRef, "translationWithRef");
        Intrinsics.checkNotNullParameter(forwardedTranslations, "forwardedTranslations");
        this.translationWithRef = translationWithRef;
        this.forwardedTranslations = forwardedTranslations;
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by every holder of this
     * message.
     */
    public final TranslationWithRef[] getForwardedTranslations() {
        return this.forwardedTranslations;
    }

    public final TranslationWithRef getTranslationWithRef() {
        return this.translationWithRef;
    }
}
