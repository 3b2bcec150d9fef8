/*
 * Base checked exception for call errors, holding only a message.
 */
package com.yandex.messaging.calls.call.exceptions;

public class CallException extends Exception {
    public CallException(String message) {
        super(message);
    }
}
