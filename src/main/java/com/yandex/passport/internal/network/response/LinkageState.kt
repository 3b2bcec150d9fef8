package com.yandex.passport.internal.network.response

/** Whether two accounts are linked: linked, not yet but may be, or may not be. */
enum class LinkageState {
    LINKED,
    ALLOWED,
    DENIED,
}
