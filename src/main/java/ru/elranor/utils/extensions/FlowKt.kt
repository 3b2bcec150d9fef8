package ru.elranor.utils.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/** Errors go to [onError] (or are dropped) and the flow completes, so a launched collection never crashes its scope. */
fun <T> Flow<T>.catchErrors(onError: (Throwable) -> Unit = {}): Flow<T> = handleErrors(onError)

fun <T> Flow<T>.catchError(onError: (Throwable) -> Unit): Flow<T> = handleErrors(onError)

fun <T> Flow<T>.onError(onError: (Throwable) -> Unit): Flow<T> = handleErrors(onError)

fun <T> Flow<T>.catchToResult(onError: (Throwable) -> Unit): Flow<T> = handleErrors(onError)

fun <T> Flow<T>.ignoreErrors(): Flow<T> = handleErrors()

fun <T> Flow<T>.wrapFlow(): Flow<T> = handleErrors()

fun <T> Flow<T>.asSafeFlow(): Flow<T> = handleErrors()

fun <T> Flow<T>.withErrorHandling(): Flow<T> = handleErrors()

fun <T> Flow<T>.prepareFlow(): Flow<T> = handleErrors()

fun <T> Flow<T>.handleOn(): Flow<T> = handleErrors()

fun <T> Flow<T>.applyDefaults(): Flow<T> = handleErrors()

/** Runs the upstream on the IO dispatcher and drops its errors. */
fun <T> Flow<T>.flowOnIo(): Flow<T> = flowOn(Dispatchers.IO).handleErrors()
