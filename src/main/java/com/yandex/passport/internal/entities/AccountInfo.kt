package com.yandex.passport.internal.entities

/** An account as a sign-in answers it: its [uid]. */
class AccountInfo(val uid: Uid)
