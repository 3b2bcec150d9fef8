/*
 * Declares only nested types: ErrorCode lists the failure reasons that CallListener.onError
 * receives together with the CallRequest, and CallListener has one callback per call event.
 */
package com.yandex.messaging.calls.call.transport;

import callrequest.CallRequest;

public interface CallTransport {

    public enum ErrorCode {
        BAD_REQUEST,
        CONFLICT,
        BLOCKED_BY_PRIVACY_SETTINGS,
        TIMEOUT,
        UNKNOWN
    }

    public interface CallListener {
        void onAccepted(CallRequest callRequest);

        void onConnected();

        void onConnecting();

        void onDialing();

        void onEnded();

        void onError(CallRequest callRequest, ErrorCode errorCode);

        void onRinging();
    }
}
