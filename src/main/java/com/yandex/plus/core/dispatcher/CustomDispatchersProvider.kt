/*
 * Supplies the standard kotlinx coroutine dispatchers through the DispatchersProvider interface.
 */
package com.yandex.plus.core.dispatcher

import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class CustomDispatchersProvider : DispatchersProvider {
    /**
     * Using Dispatchers.Main requires a platform main dispatcher, such as Android's.
     */
    override val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    override val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    override val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * The io, main and default functions return the same instances as the matching properties.
     */
    fun io(): CoroutineDispatcher {
        return ioDispatcher
    }

    fun main(): CoroutineDispatcher {
        return mainDispatcher
    }

    fun default(): CoroutineDispatcher {
        return defaultDispatcher
    }
}
