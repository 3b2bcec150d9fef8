/*
 * Holds one sticker as an immutable value: its id, the pack it sits in and an original pack id,
 * optional text, a position and an optional time it was added. The three ids must be non-null,
 * while text and addedTimestamp may be null. equals and hashCode both cover all six fields in
 * declaration order, so equal stickers always hash alike.
 */
package com.yandex.messaging.internal.storage.stickers;

public final class StickerEntity {
    @androidx.annotation.NonNull
    public final java.lang.String id;
    @androidx.annotation.NonNull
    public final java.lang.String packId;
    @androidx.annotation.NonNull
    public final java.lang.String originalPackId;
    @androidx.annotation.Nullable
    public final java.lang.String text;
    public final int position;
    @androidx.annotation.Nullable
    public final java.lang.Long addedTimestamp;

    public StickerEntity(@androidx.annotation.NonNull java.lang.String id, @androidx.annotation.NonNull java.lang.String packId, @androidx.annotation.NonNull java.lang.String originalPackId,
                         @androidx.annotation.Nullable java.lang.String text, int position, @androidx.annotation.Nullable java.lang.Long addedTimestamp) {
        // Each non-null id is checked before any assignment, so a failed check throws before a
        // half-built object exists. It also lets hashCode call these ids' hashCode() directly.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packId, "packId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(originalPackId, "originalPackId");
        this.id = id;
        this.packId = packId;
        this.originalPackId = originalPackId;
        this.text = text;
        this.position = position;
        this.addedTimestamp = addedTimestamp;
    }

    @java.lang.Override
    public final int hashCode() {
        // The hash starts from id and, for each later field, multiplies the running value by 31
        // before adding that field's hash. A position of 3 adds 3, and a null text or
        // addedTimestamp adds 0.
        int result = this.id.hashCode();
        result = (result * 31) + this.packId.hashCode();
        result = (result * 31) + this.originalPackId.hashCode();
        result = (result * 31) + ((this.text == null) ? 0 : this.text.hashCode());
        result = (result * 31) + this.position;
        // addedTimestamp is a boxed Long, so its own hashCode is used, and null is mapped to 0 by
        // hand.
        result = (result * 31) + ((this.addedTimestamp == null) ? 0 : this.addedTimestamp.hashCode());
        return result;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        return "StickerEntity(id=" + this.id + ", packId=" + this.packId + ", originalPackId=" + this.originalPackId + ", text=" + this.text + ", position=" + this.position + ", addedTimestamp=" + this.addedTimestamp + ')';
    }

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof StickerEntity)) return false;
        StickerEntity that = (StickerEntity) other;
        // areEqual compares with equals and also treats two nulls as equal. For the nullable text
        // and addedTimestamp, this means two stickers with no text match on that field.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.packId, that.packId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originalPackId, that.originalPackId))
            return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, that.text)) return false;
        if (this.position != that.position) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.addedTimestamp, that.addedTimestamp))
            return false;

        return true;
    }
}
