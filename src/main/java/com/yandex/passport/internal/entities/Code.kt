package com.yandex.passport.internal.entities

import com.yandex.passport.internal.Environment

/** A one-time code of [environment] that can be exchanged for a master token within [expiresIn] seconds. */
data class Code(val environment: Environment, val value: String, val expiresIn: Int)
