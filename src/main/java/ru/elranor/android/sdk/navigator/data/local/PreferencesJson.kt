package ru.elranor.android.sdk.navigator.data.local

import android.content.SharedPreferences

/** The object stored as JSON under key, or default when it is missing or does not parse. */
internal fun <T> SharedPreferences.getObject(key: String, type: Class<T>, default: T?): T? =
    getString(key, null)?.let { runCatching { JsonConverter.GSON.fromJson(it, type) }.getOrNull() } ?: default
