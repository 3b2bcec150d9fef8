package com.yandex.messaging.internal.storage;

import x31.g_2;

/**
 * Carries no fields, so every instance prints the same text from toString.
 */
public final class ChatMiniappEntity {

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatMiniappEntity)) {
            return false;
        }
        if (!g_2.d(null, null)) {
            return false;
        }
        if (!g_2.d(null, null)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Always throws NullPointerException.
        throw null;
    }

    @Override
    public final String toString() {
        return "ChatMiniappEntity(chatId=null, miniappUrl=null)";
    }
}
