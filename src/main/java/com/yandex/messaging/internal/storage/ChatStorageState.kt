package com.yandex.messaging.internal.storage

/** The storage of the signed-in user: whose it is, and the organizations they belong to. */
class ChatStorageState(val personalGuid: String, val organizations: List<Organization> = emptyList()) {
    /** An organization of the user, and whether they hid it from the chooser. */
    class Organization(val id: Long, val name: String, val isHidden: Boolean)
}
