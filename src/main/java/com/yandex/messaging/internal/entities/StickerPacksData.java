/*
 * Holds sticker pack data read from JSON. Each pack has an id, a title, a description, a cover id
 * and an array of stickers, and each sticker has an id and text. Only stickers define value
 * equality, while packs compare by identity.
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.Json;

import java.util.Objects;

import proto.Router;

public class StickerPacksData {
    public static class PackData {
        @Json(name = "cover")
        public String coverId;
        @Json(name = "description")
        public String description;
        @Json(name = "id")
        @Router
        public String packId;
        @Json(name = "stickers")
        public StickerData[] stickers;
        @Json(name = "title")
        @Router
        public String title;
    }

    public static class StickerData {
        @Json(name = "id")
        @Router
        public String stickerId;
        @Json(name = "text")
        public String text;

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Because the classes are compared with getClass, an instance of a subclass never
            // equals a plain StickerData.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            StickerData stickerData = (StickerData) o;
            // Two stickers are equal when both id and text match, where null equals null. hashCode
            // uses the same two fields, so equal stickers hash alike.
            if (!Objects.equals(this.stickerId, stickerData.stickerId) || !Objects.equals(this.text, stickerData.text)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(new Object[]{this.stickerId, this.text});
        }
    }
}
