/*
 * Gives Gson the FlagCondition type at runtime by subclassing TypeToken.
 */
package com.yandex.payment.sdk.utils

import com.google.gson.reflect.TypeToken
import flags.FlagCondition

internal class FlagConditionTypeToken : TypeToken<FlagCondition>() {
}
