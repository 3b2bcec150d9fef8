/*
 * Gives a TypeToken for Any, capturing the generic type through subclassing.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.reflect.TypeToken

@PublishedApi
internal class DeserializationExtKtDeserialize1 : TypeToken<Any>()
