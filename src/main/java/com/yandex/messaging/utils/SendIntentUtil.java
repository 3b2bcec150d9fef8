/*
 * Pulls objects of a requested class out of share-intent extras stored under one key. SEND expects
 * one object, and SEND_MULTIPLE accepts an array, a single object or a List. A null action yields
 * an empty list, and any other unknown action throws IllegalArgumentException. Absent extras or a
 * missing value throw NoObjectsInIntentException.
 */
package com.yandex.messaging.utils;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class SendIntentUtil {
    public static class NoObjectsInIntentException extends Exception {
    }

    public static <T> List<T> getObjectsFromIntent(Class<T> objClass, String action, Bundle intentsExtras, String streamKey) throws NoObjectsInIntentException {
        int i;
        List<T> result = new ArrayList<>();
        if (action == null) {
            return result;
        }
        if (action.equals("android.intent.action.SEND")) {
            Object uri = intentsExtras != null ? intentsExtras.get(streamKey) : null;
            if (uri != null && objClass.isInstance(uri)) {
                result.add(objClass.cast(uri));
            } else {
                throw new NoObjectsInIntentException();
            }
        } else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
            Object uris = intentsExtras != null ? intentsExtras.get(streamKey) : null;
            if (uris == null) {
                throw new NoObjectsInIntentException();
            } else if (uris.getClass().isArray()) {
                int length = Array.getLength(uris);
                for (i = 0; i < length; i++) {
                    Object uri2 = Array.get(uris, i);
                    if (!objClass.isInstance(uri2)) {
                        // One wrong element aborts the whole call, and the items gathered so far
                        // are discarded.
                        throw new ClassCastException("class " + objClass + " object " + uri2);
                    }
                    result.add(objClass.cast(uri2));
                }
            } else if (objClass.isInstance(uris)) {
                result.add(objClass.cast(uris));
            } else if (uris instanceof List) {
                List<?> list = (List<?>) uris;
                // only the first element's type is checked
                if (!list.isEmpty() && objClass.isInstance(list.get(0))) {
                    // This is an unchecked cast, so elements after the first enter the result as
                    // they are. An empty list, a mismatched first element, or a value of any other
                    // type returns an empty result without throwing.
                    result.addAll((List<T>) list);
                }
            }
        } else {
            throw new IllegalArgumentException(action);
        }
        return result;
    }
}
