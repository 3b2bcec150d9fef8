/*
 * Declares a private storage property delegated to PersistableMapProperty, converting through the
 * Uid-to-Long JSON serializers.
 */
package com.yandex.passport.internal.upgrader

import com.yandex.passport.internal.util.storage.PersistableMapProperty

internal class UpdateStatusTimeStorage {
    private val storage by PersistableMapProperty(
        MapToBytesSerializer,
        BytesToMapSerializer
    )
}
