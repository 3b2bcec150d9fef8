/*
 * Launches a poller block on a lifecycle-bound coroutine chosen by config.scopeType, so the block
 * runs only while that lifecycle is resumed.
 */
package com.yandex.bank.sdk.common.repositiories.applications.poller

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.yandex.bank.sdk.common.SdkLifecycleOwnerProvider
import hostactivity.HostActivityProvider
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class PollerScopeProvider(
    private val hostActivityProvider: HostActivityProvider,
    private val sdkLifecycleOwnerProvider: SdkLifecycleOwnerProvider,
) {
    suspend fun pollerLaunch(config: PollerConfig, block: suspend CoroutineScope.() -> Unit): Job {
        return when (config.scopeType) {
            ScopeType.CURRENT -> {
                // This job is a child of the caller's Job, so it is cancelled with the caller; the
                // wait for the first SDK lifecycle owner happens inside it, so this branch returns
                // at once.
                CoroutineScope(coroutineContext).launch {
                    sdkLifecycleOwnerProvider.events.first()
                        .lifecycle.whenResumed(block)
                }
            }
            ScopeType.SDK -> {
                // first() suspends the caller until an owner is emitted; the job then belongs to
                // that owner's lifecycleScope, not to the caller.
                sdkLifecycleOwnerProvider.events.first().lifecycleScope.launchWhenResumed(block)
            }
            ScopeType.HOST_ACTIVITY -> {
                hostActivityProvider.events.first().lifecycleScope.launchWhenResumed(block)
            }
        }
    }
}
