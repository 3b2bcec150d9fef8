/*
 * Holds a signature string, marked required, and a long ts that has no required marker.
 */
package com.yandex.messaging.internal.entities.xiva;

import com.squareup.moshi.Json;

import serialization.Required;

public class XivaSecretSign {
    @Json(name = "ts")
    public long ts;

    @Json(name = "sign")
    @Required
    public String sign;
}
