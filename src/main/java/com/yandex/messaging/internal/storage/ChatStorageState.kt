package com.yandex.messaging.internal.storage

/** The storage of the signed-in user: whose it is. */
class ChatStorageState(val personalGuid: String)
