/*
 * Supplies one shared Gson instance, built with default settings on first access.
 */
package ru.yandex.yx_payment.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object JsonConverter {

    val gson: Gson by lazy { GsonBuilder().create() }

}
