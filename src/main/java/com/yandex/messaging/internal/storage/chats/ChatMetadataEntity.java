/*
 * Holds an internal id, a string key and three byte arrays. The arrays are compared and hashed by
 * content rather than identity, so instances built from equal bytes compare equal and hash alike.
 * The arrays are stored as passed, so changing one after construction changes the results of
 * equals and hashCode.
 */
package com.yandex.messaging.internal.storage.chats;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMetadataEntity {
    public final long internalId;
    public final byte[] firstBlob;
    public final byte[] secondBlob;
    public final byte[] thirdBlob;
    public final String key;

    public ChatMetadataEntity(long internalId, byte[] firstBlob, byte[] secondBlob, byte[] thirdBlob, String key) {
        this.internalId = internalId;
        this.firstBlob = firstBlob;
        this.secondBlob = secondBlob;
        this.thirdBlob = thirdBlob;
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        // A null other fails the instanceof test anyway. There is no identity shortcut, so
        // comparing an instance with itself still walks every field.
        if (other == null || !(other instanceof ChatMetadataEntity)) {
            return false;
        }
        ChatMetadataEntity that = (ChatMetadataEntity) other;
        if (this.internalId != that.internalId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.key, that.key)) {
            return false;
        }
        // Arrays match when both are null or have equal contents.
        byte[] firstBytes = this.firstBlob;
        boolean firstMatches = ((firstBytes == null) == (that.firstBlob == null)) && (firstBytes == null || Arrays.equals(firstBytes, that.firstBlob));
        if (!firstMatches) {
            return false;
        }
        byte[] secondBytes = this.secondBlob;
        boolean secondMatches = ((secondBytes == null) == (that.secondBlob == null)) && (secondBytes == null || Arrays.equals(secondBytes, that.secondBlob));
        if (!secondMatches) {
            return false;
        }
        byte[] thirdBytes = this.thirdBlob;
        boolean thirdMatches = ((thirdBytes == null) == (that.thirdBlob == null)) && (thirdBytes == null || Arrays.equals(thirdBytes, that.thirdBlob));
        if (thirdMatches) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the five values into an array and combines them 31-based in argument
        // order. Null arrays and a null key contribute 0, and array contents rather than
        // identities feed the hash, keeping it consistent with equals.
        return Objects.hash(Long.valueOf(this.internalId), this.firstBlob != null ? Arrays.hashCode(this.firstBlob) : 0, this.secondBlob != null ? Arrays.hashCode(this.secondBlob) : 0, this.thirdBlob != null ? Arrays.hashCode(this.thirdBlob) : 0, this.key != null ? this.key.hashCode() : 0);
    }
}
