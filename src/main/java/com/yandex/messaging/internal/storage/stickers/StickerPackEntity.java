/*
 * Holds one sticker pack: an optional row id, its id and title, an optional cover id and
 * description, and a flag marking it as local. Equality and hashing include rowId, so two packs
 * with the same id but different row ids are not equal. Only id and title must be non-null, and
 * they are checked when the object is built.
 */
package com.yandex.messaging.internal.storage.stickers;

public final class StickerPackEntity {
    public final java.lang.Long rowId;
    @androidx.annotation.NonNull
    public final java.lang.String id;
    @androidx.annotation.Nullable
    public final java.lang.String coverId;
    @androidx.annotation.NonNull
    public final java.lang.String title;
    @androidx.annotation.Nullable
    public final java.lang.String description;
    public final boolean isLocal;

    public StickerPackEntity(@androidx.annotation.Nullable java.lang.Long rowId, @androidx.annotation.NonNull java.lang.String id, @androidx.annotation.Nullable java.lang.String coverId, @androidx.annotation.NonNull java.lang.String title, @androidx.annotation.Nullable java.lang.String description, boolean isLocal) {
        // Both required strings are checked before any assignment, so a null id or title throws
        // and no instance is created.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        this.rowId = rowId;
        this.id = id;
        this.coverId = coverId;
        this.title = title;
        this.description = description;
        this.isLocal = isLocal;
    }

    @java.lang.Override
    public final int hashCode() {
        // A null rowId hashes as 0. Each following field is added after the running value is
        // multiplied by 31, with null coverId or description adding 0.
        int result = (this.rowId == null) ? 0 : this.rowId.hashCode();
        result = (result * 31) + this.id.hashCode();
        result = (result * 31) + ((this.coverId == null) ? 0 : this.coverId.hashCode());
        result = (result * 31) + this.title.hashCode();
        result = (result * 31) + ((this.description == null) ? 0 : this.description.hashCode());
        result = (result * 31);
        // The boolean is added last as 1 for true and 0 for false. Two packs that differ only in
        // isLocal therefore get hashes that differ by exactly 1.
        boolean local = this.isLocal;
        int localHash = ((local) ? 1 : 0);
        return (result + localHash);
    }

    @java.lang.Override
    public final java.lang.String toString() {
        return "StickerPackEntity(rowId=" + this.rowId + ", id=" + this.id + ", coverId=" + this.coverId + ", title=" + this.title + ", description=" + this.description + ", isLocal=" + this.isLocal + ')';
    }

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof StickerPackEntity)) return false;

        StickerPackEntity that = (StickerPackEntity) other;
        // rowId is compared with areEqual, so a pack with a null rowId equals only another pack
        // with a null rowId and otherwise identical fields.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.rowId, that.rowId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.coverId, that.coverId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, that.title)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.description, that.description))
            return false;
        if (this.isLocal != that.isLocal) return false;

        return true;
    }
}
