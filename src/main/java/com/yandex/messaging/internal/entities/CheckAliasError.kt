package com.yandex.messaging.internal.entities

import androidx.annotation.StringRes

/** Why a chat's alias (its public link's name) can't be taken, as the edit screen says it. */
class CheckAliasError(@StringRes val displayTextResId: Int)
