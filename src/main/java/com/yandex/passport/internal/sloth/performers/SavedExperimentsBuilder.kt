/*
 * Writes the current values of a fixed set of experiment flags into a JSONObject, keyed by each
 * flag's key. Flags are listed in labelled groups, flattened, and kept only if their key exists in
 * the experiments store. Each value comes from the value provider; enum flags are written as their
 * ordinal. All values are collected before any is written, so a missing value throws and leaves
 * the JSON untouched.
 */
package com.yandex.passport.internal.sloth.performers

import com.yandex.passport.internal.flags.EnumFlag
import com.yandex.passport.internal.flags.FeatureFlag
import com.yandex.passport.internal.flags.Flag
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.flags.IntFlag
import com.yandex.passport.internal.flags.StringFlag
import org.json.JSONObject

/**
 * performer.experiments is read on each invoke, so the output reflects the flag state at call
 * time.
 */
internal class SavedExperimentsBuilder(private val performer: RequestSavedExperimentsCommandPerformer):
        (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        val store = performer.experiments.store
        val valueProvider = performer.experiments.valueProvider

        // The group labels only organize the listing. values.flatten() discards them and keeps the
        // flags in listed order, group by group. The filter then drops every flag whose key is
        // absent from store.keys.
        val groupedKeys = mapOf(
            "Web" to listOf(
                Flags.WEB_FLAG_1,
                Flags.WEB_FLAG_2,
                Flags.WEB_FLAG_3,
                Flags.WEB_FLAG_4
            ),
            "Registration" to listOf(
                Flags.REGISTRATION_FLAG_1,
                Flags.REGISTRATION_FLAG_2,
                Flags.REGISTRATION_FLAG_3,
                Flags.REGISTRATION_FLAG_4,
                Flags.REGISTRATION_FLAG_5,
                Flags.REGISTRATION_FLAG_6,
                Flags.REGISTRATION_FLAG_7
            ),
            "Phonish" to listOf(
                Flags.PHONISH_FLAG_1,
                Flags.PHONISH_FLAG_2,
                Flags.PHONISH_FLAG_3
            ),
            "Social" to listOf(
                Flags.SOCIAL_FLAG_1,
                Flags.SOCIAL_FLAG_2,
                Flags.SOCIAL_FLAG_3,
                Flags.SOCIAL_FLAG_4
            ),
            "Hide social buttons" to listOf(
                Flags.HideSocialButtons.SOCIAL_BUTTON_1,
                Flags.HideSocialButtons.SOCIAL_BUTTON_2,
                Flags.HideSocialButtons.SOCIAL_BUTTON_3,
                Flags.HideSocialButtons.SOCIAL_BUTTON_4,
                Flags.HideSocialButtons.SOCIAL_BUTTON_5,
                Flags.HideSocialButtons.SOCIAL_BUTTON_6
            ),
            "Design" to listOf(
                Flags.DESIGN_FLAG_1,
                Flags.DESIGN_FLAG_2,
                Flags.DESIGN_FLAG_3,
                Flags.DESIGN_FLAG_4
            ),
            "Push" to listOf(
                Flags.PUSH_FLAG_1,
                Flags.PUSH_FLAG_2,
                Flags.PUSH_FLAG_3,
                Flags.PUSH_FLAG_4,
                Flags.PUSH_FLAG_5
            ),
            "Url backups" to listOf(
                Flags.UrlBackups.URL_BACKUP_1,
                Flags.UrlBackups.URL_BACKUP_2,
                Flags.UrlBackups.URL_BACKUP_3,
                Flags.UrlBackups.URL_BACKUP_4,
                Flags.UrlBackups.URL_BACKUP_5
            ),
            "Reporting" to listOf(
                Flags.Reporting.REPORTING_FLAG_1,
                Flags.Reporting.REPORTING_FLAG_2,
                Flags.Reporting.REPORTING_FLAG_3,
                Flags.Reporting.REPORTING_FLAG_4,
                Flags.Reporting.REPORTING_FLAG_5,
                Flags.Reporting.REPORTING_FLAG_6,
                Flags.Reporting.REPORTING_FLAG_7,
                Flags.Reporting.REPORTING_FLAG_8,
                Flags.Reporting.REPORTING_FLAG_9,
                Flags.Reporting.REPORTING_FLAG_10,
                Flags.Reporting.REPORTING_FLAG_11,
                Flags.Reporting.REPORTING_FLAG_12,
                Flags.Reporting.REPORTING_FLAG_13,
                Flags.Reporting.REPORTING_FLAG_14,
                Flags.Reporting.REPORTING_FLAG_15,
                Flags.Reporting.REPORTING_FLAG_16,
                Flags.Reporting.REPORTING_FLAG_17,
                Flags.Reporting.REPORTING_FLAG_18,
                Flags.Reporting.REPORTING_FLAG_19
            ),
            "Others" to listOf(
                Flags.OTHER_FLAG_1,
                Flags.OTHER_FLAG_2,
                Flags.OTHER_FLAG_3,
                Flags.OTHER_FLAG_4,
                Flags.OTHER_FLAG_5,
                Flags.OTHER_FLAG_6,
                Flags.OTHER_FLAG_7,
                Flags.OTHER_FLAG_8,
                Flags.OTHER_FLAG_9,
                Flags.OTHER_FLAG_10,
                Flags.OTHER_FLAG_11,
                Flags.OTHER_FLAG_12,
                Flags.OTHER_FLAG_13
            )
        ).values.flatten().filter { store.keys.contains(it.key) }

        // Enum flags are sent as their ordinal. For example, a flag set to the third constant of
        // its enum is written as 2.
        val ls = groupedKeys.map { flag ->
            val value = when (flag) {
                is FeatureFlag, is IntFlag, is StringFlag -> valueProvider.getValue(flag)
                is EnumFlag<*> -> (valueProvider.getValue(flag) as Enum<*>).ordinal
            }
            // Throwing here aborts the whole build, because nothing is put into json until every
            // value is resolved.
            if (value == null) {
                throw IllegalStateException("no value for flag $flag")
            }
            flag.key to value
        }

        // json.put replaces any existing entry, so if two flags shared a key, the later one in the
        // list would win.
        ls.forEach { json.put(it.first, it.second) }
    }
}
