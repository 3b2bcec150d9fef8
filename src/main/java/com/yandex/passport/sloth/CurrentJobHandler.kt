package com.yandex.passport.sloth

// Reports to metrica once the scope's current job has completed.
internal class CurrentJobHandler(private val scope: SlothCoroutineScope) : (Throwable) -> Unit {
    /**
     * The throwable is ignored, so the same event is reported however the job ended.
     */
    override fun invoke(throwable: Throwable) {
        scope.reporter.report(SlothMetricaEvent.JobCompleted)
    }
}
