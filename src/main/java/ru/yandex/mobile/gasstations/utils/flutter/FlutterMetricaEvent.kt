/*
 * Event name plus a parameter map whose values may be null; Serializable.
 */
package ru.yandex.mobile.gasstations.utils.flutter

import java.io.Serializable

data class FlutterMetricaEvent(
    val name: String,
    val params: Map<String, Any?>
) : Serializable
