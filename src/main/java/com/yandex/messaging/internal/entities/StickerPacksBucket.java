/*
 * A sync bucket named "sticker_packs" whose value holds an array of sticker pack ids, read from
 * the "sticker_packs" key inside "bucket_value".
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.Json;

import com.yandex.messaging.internal.authorized.AuthorizedComponent;

import proto.Router;

public class StickerPacksBucket extends Bucket {
    @Json(name = "bucket_value")
    @Router
    public Value value;

    public static class Value {
        @Json(name = "sticker_packs")
        @Router
        public String[] packIds;
    }

    public StickerPacksBucket() {
        // Sets the inherited name to the same string that getBucketName returns, so the two must
        // be kept in step.
        this.bucketName = "sticker_packs";
    }

    @Override
    public final String getBucketName() {
        return "sticker_packs";
    }

    @Override
    public final void sync(StateSyncDiff.Handler handler) {
        ((AuthorizedComponent) handler).handleStickerPacks(this);
    }
}
