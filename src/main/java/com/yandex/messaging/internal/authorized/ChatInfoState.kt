package com.yandex.messaging.internal.authorized

import transactions.LoadingState

/** A chat's names and avatar as read at [snapshot] of the cache. */
data class ChatInfoState(val snapshot: LoadingState, val displayName: String, val title: String, val avatarUri: String?)
