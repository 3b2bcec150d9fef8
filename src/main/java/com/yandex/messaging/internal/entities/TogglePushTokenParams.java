/*
 * Immutable request parameters that pair a logout token with an active flag, serialized to the
 * JSON keys "logout_token" and "active".
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.Json;

import proto.Router;

public class TogglePushTokenParams {
    @Json(name = "active")
    public final boolean active;
    @Json(name = "logout_token")
    @Router
    public final String logoutToken;

    public TogglePushTokenParams(String logoutToken, boolean active) {
        this.logoutToken = logoutToken;
        this.active = active;
    }
}
