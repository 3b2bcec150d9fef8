package com.yandex.messaging.internal.entities.xiva;

import com.squareup.moshi.Json;

import serialization.Required;

/** The user that a Xiva secret is signed for. */
public class XivaUser {
    @Json(name = "uid")
    @Required
    public String uid;
}
