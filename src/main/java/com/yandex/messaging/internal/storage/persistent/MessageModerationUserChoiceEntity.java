/*
 * Gives every MessageModerationUserChoiceEntity the same identity. equals treats all instances as
 * equal, hashCode returns a constant, and toString prints a fixed text with a null chatId, a zero
 * timestamp and a zero choice.
 */
package com.yandex.messaging.internal.storage.persistent;

import kotlin.jvm.internal.Intrinsics;

public final class MessageModerationUserChoiceEntity {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageModerationUserChoiceEntity)) {
            return false;
        }
        // The comparison of two null literals always holds, so this branch never returns false.
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All instances are equal, so they share one hash code.
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MessageModerationUserChoiceEntity(chatId=");
        sb.append((Object) null);
        sb.append(", messageTimestamp=");
        sb.append(0L);
        sb.append(", choice=");
        sb.append(0);
        sb.append(')');
        return sb.toString();
    }
}
