/*
 * String keys of the experiments; each is a compile-time constant inlined at its use sites, so
 * changing a value changes which flag every caller reads.
 */
package com.yandex.messaging

/** The names of the experiments that the messenger's screens ask about. */
object MessagingFlags {
    const val ONBOARDING = "onboarding"

    const val LIMITED_PASSPORT = "limited_passport"
    const val BUSINESS_SEARCH = "business_search"
    const val CHAT_ALIAS_CHANGE_MIN_CHAT_VERSION = "chat_alias_change_min_chat_version"
    const val CHAT_LINK_EDITING_DISABLED = "chat_link_editing_disabled"
    const val MERGE_PERSONAL = "merge_personal"
    const val CONTACTS_SYNC = "contacts_sync"
    const val ORGANIZATIONS = "organizations"
    const val DISK_INFO = "disk_info"
}
