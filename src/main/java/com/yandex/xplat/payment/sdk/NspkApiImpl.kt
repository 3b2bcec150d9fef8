/*
 * Loads the SBP apps from the NSPK backend and reports their count on success or the error's
 * message on failure.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import nspk.NspkBackendApi
import nspk.NspkEventReporter

/** Loads the bank directory and reports how the load went. */
class NspkApiImpl(private val backend: NspkBackendApi, private val eventReporter: NspkEventReporter) {
    /**
     * failed returns the same promise, so callers get the list or the error unchanged.
     */
    fun loadSbpApps(): Promise<List<NspkBackendApi.NspkApp>> =
        backend.loadApps()
            .then { apps -> apps.also { eventReporter.report("nspk_apps_loaded", it.size.toString()) } }
            .failed { eventReporter.report("nspk_apps_failed", it.message) }
}
