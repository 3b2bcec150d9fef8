/*
 * Checked exception carrying a numeric error code, which also appears in its message. Two
 * instances are equal exactly when their codes match, and hashCode returns the code, so equal
 * instances always hash alike.
 */
package com.yandex.messaging.internal.net;


public final class NetworkException extends Exception {
    private final int code;

    public NetworkException(int code) {
        super("Network error occured. Code: " + code);
        this.code = code;
    }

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
        return "NetworkException(code=" + code + ")";
    }
}
