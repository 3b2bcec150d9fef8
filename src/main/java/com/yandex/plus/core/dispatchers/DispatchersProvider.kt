/*
 * Lets code take its coroutine dispatchers through an interface so they can be swapped;
 * PlusDispatchersProvider answers with kotlinx's standard Default, IO and Main dispatchers,
 * reading them on each access.
 */
package com.yandex.plus.core.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

public interface DispatchersProvider {
    public val defaultDispatcher: CoroutineDispatcher
    public val ioDispatcher: CoroutineDispatcher
    public val mainDispatcher: CoroutineDispatcher
}

public class PlusDispatchersProvider : DispatchersProvider {
    override val defaultDispatcher: CoroutineDispatcher get() = Dispatchers.Default
    override val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
    override val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
}
