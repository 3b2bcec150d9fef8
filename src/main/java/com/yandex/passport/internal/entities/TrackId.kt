package com.yandex.passport.internal.entities

import com.yandex.passport.internal.Environment

/** A track the backend opened in [environment] for a sign-in; [value] is its id. */
data class TrackId(val environment: Environment, val value: String)
