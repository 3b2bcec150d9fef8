/*
 * Runs a stored block on a stored StickersStorage as a function of AppDatabase, ignoring the
 * database argument.
 */
package com.yandex.messaging.internal.storage.stickers

import com.yandex.messaging.internal.storage.AppDatabase
import functions.Block

internal class RunIfReadyToReadLocked(
    val block: Block<StickersStorage, Any?>,
    val storage: StickersStorage
) : Function1<AppDatabase, Any?> {

    override fun invoke(p1: AppDatabase): Any? {
        return block.apply(storage)
    }
}
