package com.yandex.messaging.internal.storage.bucket;

import x31.g_2;

/**
 * No equals or hashCode override, so instances compare by identity.
 */
public final class StickerPackBucketEntity {
    public final int position;
    public final String packId;

    public StickerPackBucketEntity(int position, String packId) {
        g_2.i(packId, "packId");
        this.position = position;
        this.packId = packId;
    }
}
