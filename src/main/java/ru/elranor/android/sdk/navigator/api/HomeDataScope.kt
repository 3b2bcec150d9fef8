package ru.elranor.android.sdk.navigator.api

import ru.elranor.android.sdk.navigator.di.SdkScope

/** Where the home-screen data is collected: the SDK's scope, its work on the background context. */
internal fun SdkScope.coroutineScope() = scopes

internal fun SdkScope.coroutineContext() = backgroundContext()
