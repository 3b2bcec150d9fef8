package com.yandex.messaging.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.yandex.messaging.domain.SuspendUseCase

// Runs the use case in the scope and hands its result to onResult.
fun <TParams, TResult> SuspendUseCase<TParams, TResult>.launchIn(
    scope: CoroutineScope,
    params: TParams,
    onResult: (TResult) -> Unit = {}
): Job = scope.launch {
    // onResult is skipped if execute throws or the job is cancelled. The failure then goes to
    // scope.
    onResult(execute(params))
}
