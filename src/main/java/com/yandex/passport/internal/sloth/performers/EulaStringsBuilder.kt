/*
 * Fills a JSONObject with EULA text strings for the requested keys, plus an "appType" marker. Each
 * requested key goes through TextKey.mapping. Four known TextKeys come from Android string
 * resources via performer.eulaSupport.context. Any other mapped key is looked up in
 * eulaSupport.customStrings.
 */
package com.yandex.passport.internal.sloth.performers

import com.yandex.passport.R
import com.yandex.passport.internal.sloth.SlothEulaSupport.TextKey
import jsonutils.putString
import util.filterNotNullValues
import org.json.JSONObject

internal class EulaStringsBuilder(
    private val requiredKeys: Set<String>,
    private val performer: GetCustomEulaStringsCommandPerformer
) : Function1<JSONObject, Unit> {
    override fun invoke(json: JSONObject) {
        // Keys missing from TextKey.mapping map to null and are removed here, so they never reach
        // the JSON.
        val allKeys = requiredKeys
            .map { it to TextKey.mapping[it] }
            .toMap()
            .filterNotNullValues()

        val eulaSupport = performer.eulaSupport
        // A customStrings lookup can yield null; such keys are dropped after normalization below.
        val map = allKeys.mapValues { key ->
            when (key.value) {
                TextKey.RegFormat -> eulaSupport.context.getString(R.string.passport_eula_reg_format_android);
                TextKey.UserAgreementText -> eulaSupport.context.getString(R.string.passport_eula_user_agreement_text);
                TextKey.PrivacyPolicyText -> eulaSupport.context.getString(R.string.passport_eula_privacy_policy_text);
                TextKey.TaxiAgreementText -> eulaSupport.context.getString(R.string.passport_eula_taxi_agreement_text_override)
                else -> eulaSupport.customStrings[key.value]
            }
        }

        // Non-breaking spaces (raw or as HTML entity) become plain spaces; keys without a string are dropped
        val map1 = map.mapValues { string -> string.value?.replace(Typography.nbsp.toString(), " ")?.replace("&#160;", " ") }
            .filterNotNullValues()
        for ((key, value) in map1) {
            json.putString(key, value)
        }
        // "appType" is written after the strings on every call, even when no keys matched.
        json.putString("appType", if (eulaSupport.isTaxi) "taxi" else "default")
    }
}
