/*
 * Holds a user id with three optional byte-array payloads; only the id is required, and the arrays
 * are stored by reference, so later writes to them show through here.
 */
package com.yandex.messaging.internal.storage.users;

import kotlin.jvm.internal.Intrinsics;

public final class UserMetadataEntity {
    public final byte[] payload;
    public final byte[] payloadThree;
    public final byte[] payloadTwo;
    public final String userId;

    public UserMetadataEntity(String userId, byte[] payload, byte[] payloadTwo, byte[] payloadThree) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.userId = userId;
        this.payload = payload;
        this.payloadTwo = payloadTwo;
        this.payloadThree = payloadThree;
    }
}
