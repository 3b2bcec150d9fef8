package com.yandex.passport.api

/** A sign-in backend the SDK talks to; [integer] is its stored code. */
interface PassportEnvironment {
    val integer: Int
}
