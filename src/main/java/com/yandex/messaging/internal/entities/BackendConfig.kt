package com.yandex.messaging.internal.entities

/**
 * The messenger server's settings, with the values used until the server sends its own.
 */
class BackendConfig(
    val hiddenNamespaces: Set<Int> = emptySet(),
    val noPhoneNamespaces: Set<Int> = emptySet(),
) {
    companion object {
        @JvmStatic
        fun getDefault(): BackendConfig = BackendConfig()
    }
}
