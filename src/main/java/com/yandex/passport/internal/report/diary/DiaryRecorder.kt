/*
 * Records each incoming intent or Passport method call as a diary entry while the diary feature is
 * enabled. Each entry is a method row stamped with the clock's current time, followed by its
 * arguments. The work runs in a scope of its own on the default dispatcher, so callers are not
 * blocked. They get back the launched Job, or null when the feature is off. Inside each job, the
 * method row is inserted before the arguments are recorded, because the entity recorder suspends
 * until its insert completes.
 */
package com.yandex.passport.internal.report.diary

import android.os.Bundle
import com.yandex.passport.common.Clock
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.database.diary.DiaryMethodEntity
import com.yandex.passport.internal.features.DiaryFeature
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.ui.router.RoadSign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class DiaryRecorder(
    private val dearDiaryFeature: DiaryFeature,
    private val clock: Clock,
    private val entityRecorder: DiaryEntityRecorder,
    private val argumentsRecorder: DiaryArgumentsRecorder,
    coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * The scope is created once per recorder and is never cancelled here, so launched jobs outlive
     * the caller unless the returned Job is cancelled.
     */
    private val coroutineScope = CoroutineScope(coroutineDispatchers.default)

    fun recordIntentData(
        roadSign: RoadSign,
        bundle: Bundle,
        correction: String?,
    ): Job? {
        // The feature flag is read on every call, so toggling it affects the next intent without
        // recreating the recorder.
        if (dearDiaryFeature.isEnabled()) {
            return coroutineScope.launch {
                // A non-null correction overrides the road sign's name, and the same name goes to
                // the arguments recorder so that both rows agree; for example, correction "X"
                // stores methodName "X".
                val methodName = correction ?: roadSign.signName
                val entity = DiaryMethodEntity(
                    methodName = methodName,
                    isIntent = true,
                    createdAt = clock.currentTimeMillis(),
                )
                entityRecorder.record(entity)
                argumentsRecorder.recordIntentArguments(methodName, roadSign, bundle)
            }
        } else return null
    }

    fun <T : Any> recordMethod(
        method: PassportMethod<T>,
    ): Job? {
        if (dearDiaryFeature.isEnabled()) {
            return coroutineScope.launch {
                // Method calls are keyed by their type's name and stored with isIntent false,
                // which tells them apart from intent entries.
                val methodName = method.type.name
                val entity = DiaryMethodEntity(
                    methodName = methodName,
                    isIntent = false,
                    createdAt = clock.currentTimeMillis(),
                )
                entityRecorder.record(entity)
                argumentsRecorder.recordMethod(method)
            }
        } else return null
    }
}
