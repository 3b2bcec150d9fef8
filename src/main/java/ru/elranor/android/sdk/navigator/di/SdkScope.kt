package ru.elranor.android.sdk.navigator.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The SDK's own coroutine scope (TankerSdk.getNavigator()): work that outlives a screen, such as
 * settings sync, banners and order polling, runs here; one failed job does not cancel the others.
 */
class SdkScope(private val background: CoroutineContext = Dispatchers.IO) {

    val scopes: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun backgroundContext(): CoroutineContext = background

    fun ioContext(): CoroutineContext = background
}
