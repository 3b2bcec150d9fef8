/*
 * Exposes a toggle's parsed raw value as a no-argument function, reporting any parse failure as
 * JSONException.
 */
package com.yandex.messaging.experiments

import org.json.JSONException

internal class FeatureToggleDataLambda<T>(private val toggle: FeatureToggle<T?>) :
    Function0<T?> {
    override fun invoke(): T? {
        try {
            return toggle.parse(toggle.rawValue)
        } catch (e: Throwable) {
            throw JSONException("data not parsed")
        }
    }
}
