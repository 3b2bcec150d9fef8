/*
 * Pairs a user with a secret signature; both JSON keys are marked required.
 */
package com.yandex.messaging.internal.entities.xiva;

import com.squareup.moshi.Json;

import serialization.Required;

public class XivaSecretContainer {
    @Json(name = "user")
    @Required
    public XivaUser user;

    @Json(name = "secret_sign")
    @Required
    public XivaSecretSign secret;
}
