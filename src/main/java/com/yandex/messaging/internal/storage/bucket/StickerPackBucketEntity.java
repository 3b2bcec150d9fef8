/*
 * Holds a sticker pack id with its position and keeps reference equality, since equals and
 * hashCode are not overridden.
 */
package com.yandex.messaging.internal.storage.bucket;

import kotlin.jvm.internal.Intrinsics;

public final class StickerPackBucketEntity {
    public final int position;
    public final String packId;

    public StickerPackBucketEntity(int position, String packId) {
        Intrinsics.checkNotNullParameter(packId, "packId");
        this.position = position;
        this.packId = packId;
    }
}
