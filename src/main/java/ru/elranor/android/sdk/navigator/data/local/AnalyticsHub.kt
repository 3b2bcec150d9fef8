package ru.elranor.android.sdk.navigator.data.local

/** The SDK's shared in-memory store of values that screens hand on to each other (TankerSdk.cacheStore). */
class AnalyticsHub
