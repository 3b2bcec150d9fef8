package com.yandex.plus.core.dispatcher

import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class CustomDispatchersProvider : DispatchersProvider {
    /**
     * Dispatchers are read once, so each call returns the same instance; Dispatchers.Main fails on
     * use without a main-dispatcher library.
     */
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    override fun io(): CoroutineDispatcher {
        return ioDispatcher
    }

    override fun main(): CoroutineDispatcher {
        return mainDispatcher
    }

    override fun default(): CoroutineDispatcher {
        return defaultDispatcher
    }
}
