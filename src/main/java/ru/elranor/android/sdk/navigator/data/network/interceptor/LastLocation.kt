package ru.elranor.android.sdk.navigator.data.network.interceptor

import kotlinx.coroutines.withTimeoutOrNull
import ru.elranor.android.sdk.navigator.TankerSdk

// Gives the location provider at most 2 ms, otherwise yields null
internal suspend fun lastLocation() =
    withTimeoutOrNull(2L) {
        // A null from the provider and a timeout look the same to callers.
        TankerSdk.locationProvider()
    }
