package com.yandex.passport.internal.entities

/** The short form of an account that sign-in screens return. */
data class Account(val uid: Uid, val displayName: String?, val primaryDisplayName: String?)
