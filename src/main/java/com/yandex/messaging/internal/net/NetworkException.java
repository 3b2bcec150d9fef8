package com.yandex.messaging.internal.net;

import unnamed.EncoderHelper;

public final class NetworkException extends Exception {
    private final int code;

    public NetworkException(int code) {
        // The message text embeds the code.
        super(EncoderHelper.concat("Network error occured. Code: ", code));
        this.code = code;
    }

    /**
     * Equality and hash depend only on code, so two instances with the same code compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof NetworkException)) {
                return false;
            }
            if (code != ((NetworkException) obj).code) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.code;
    }

    @Override
    public final String toString() {
        return android.support.v4.media.a_2.e("NetworkException(code=", code, ")");
    }
}
