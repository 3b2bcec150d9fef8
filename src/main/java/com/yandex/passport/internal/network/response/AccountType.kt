package com.yandex.passport.internal.network.response

/** The kind of account the backend says an identifier belongs to. */
enum class AccountType { PORTAL, LITE, PHONISH }
