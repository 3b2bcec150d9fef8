/*
 * Registers ExperimentsLifecycleObserver through b0_2.i.f.a. A flag on ExperimentsObserverHolder
 * makes later calls skip the registration once it has been done.
 */
package com.yandex.plus.pay.internal.experiments

import androidx.lifecycle.b0_2
import experiments.ExperimentsLifecycleObserver
import experiments.ExperimentsObserverHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Attaches the experiments lifecycle observer once.
 * @see [ExperimentsObserverHolder]
 */
internal fun CoroutineScope.attachPlusPayExperimentsObserver() {
    if (!ExperimentsObserverHolder.isAttached) {
        b0_2.i.f.a(ExperimentsLifecycleObserver)
        // The flag is set only after registration returns, so if registration throws, the next
        // call tries again.
        ExperimentsObserverHolder.isAttached = true
    }
}
