/*
 * Checked CallException with a fixed message for a failed outgoing call creation, carrying the
 * non-null CallTransport.ErrorCode that getErrorCode returns.
 */
package com.yandex.messaging.calls.call.exceptions;

import com.yandex.messaging.calls.call.transport.CallTransport;

import kotlin.jvm.internal.Intrinsics;

public final class CallCreationException extends CallException {
    private final CallTransport.ErrorCode code;

    public CallCreationException(CallTransport.ErrorCode code) {
        super("Outgoing call creation failed");
        Intrinsics.checkNotNullParameter(code, "code");
        this.code = code;
    }

    public final CallTransport.ErrorCode getErrorCode() {
        return this.code;
    }
}
