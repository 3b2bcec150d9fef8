package common

import kotlinx.coroutines.yield

/** A point where long work gives way to other coroutines and stops if it was cancelled. */
suspend fun yieldPoint() = yield()
