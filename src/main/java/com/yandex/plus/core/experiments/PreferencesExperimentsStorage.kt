/*
 * Stores one ExperimentsRecord per nullable puid in SharedPreferences as flat indexed keys, such
 * as experiments[0].testIds, plus a total under experiments.count. loadAll and save both run under
 * one Mutex. save reads the whole stored map, replaces the entry for its puid, and rewrites every
 * key from scratch, so indices are reassigned on each write.
 */
package com.yandex.plus.core.experiments

import android.content.SharedPreferences
import experimentsapi.ExperimentsRecord
import keyvalue.ExperimentsStorage
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import parser.IdListParser

/**
 * Persists experiments in [SharedPreferences].
 *
 * @param puids If not null, used for every stored experiment instead of the ids parsed from
 * `triggeredTestIds`.
 */
internal class PreferencesExperimentsStorage(
    private val pref: SharedPreferences,
    private val puids: List<Long>?,
) : ExperimentsStorage<Long?, ExperimentsRecord> {

    /**
     * Orders the read-modify-write in save against loadAll and other saves on this instance only.
     */
    private val mutex = Mutex()
    private val idListParser = IdListParser()

    override suspend fun loadAll(): Map<Long?, ExperimentsRecord> = mutex.withLock {
        readExperiments()
    }

    private fun readExperiments(): Map<Long?, ExperimentsRecord> {
        val experimentsCount = pref.getInt(keys.COUNT, -1)
        // A missing count reads as -1, so absent storage and a count of zero both give an empty
        // map.
        if (experimentsCount <= 0) return emptyMap()

        val experiments = HashMap<Long?, ExperimentsRecord>(experimentsCount)
        repeat(experimentsCount) { index ->
            val testIds = pref.getString(keys.getTestIdsKey(index), null)
            val triggeredTestIds = pref.getString(keys.getTriggeredTestIdsKey(index), null)

            // An entry missing either id string is dropped, so the result can hold fewer than
            // experimentsCount records.
            if (testIds == null || triggeredTestIds == null) return@repeat

            // A missing or unparsable puid maps to the null key; if two entries both map to null,
            // the later index overwrites the earlier one.
            val puid = pref.getString(keys.getPuidKey(index), null)?.toLongOrNull()

            val idList = puids ?: idListParser.parse(triggeredTestIds)

            val flagsCount = pref.getInt(keys.getFlagCountKey(index), -1)
            val flags: Set<String> = if (flagsCount > 0) {
                // Insertion order keeps flags in stored index order, and missing slots are
                // skipped.
                LinkedHashSet<String>(flagsCount).apply {
                    repeat(flagsCount) { flagIndex ->
                        val flag = pref.getString(keys.getFlagKey(index, flagIndex), null)
                        if (flag != null) add(flag)
                    }
                }
            } else {
                emptySet()
            }
            // updatedAt is only written when it is non-null, so the -1 default and any negative
            // value both read back as null.
            val updatedAt = pref.getLong(keys.getUpdatedAtKey(index), -1L).takeIf { it >= 0L }

            val experiment = ExperimentsRecord(testIds, triggeredTestIds, idList, flags, updatedAt)

            experiments[puid] = experiment
        }

        return experiments
    }

    override suspend fun save(
        puid: Long?,
        record: ExperimentsRecord,
    ): Map<Long?, ExperimentsRecord> = mutex.withLock {
        val map = readExperiments().toMutableMap()
        map[puid] = record
        writeExperiments(map)
        map
    }

    private fun writeExperiments(data: Map<Long?, ExperimentsRecord>) {
        val editor = pref.edit()
        // Clearing first removes stale keys, such as experiments[0].flag[3] after that record
        // shrinks to three flags. It also wipes every other key in these preferences.
        editor.clear()

        editor.putInt(keys.COUNT, data.size)

        data.onEachIndexed { index, entry ->
            val puid = entry.key
            val experiments = entry.value

            // A null puid writes no puid key, and readExperiments turns that back into the null
            // key.
            puid?.let { editor.putString(keys.getPuidKey(index), it.toString()) }
            editor.putString(keys.getTestIdsKey(index), experiments.testIds)
            editor.putString(keys.getTriggeredTestIdsKey(index), experiments.triggeredTestIds)
            editor.putInt(keys.getFlagCountKey(index), experiments.flags.size)
            experiments.flags.forEachIndexed { flagIndex, flag ->
                editor.putString(keys.getFlagKey(index, flagIndex), flag)
            }
            experiments.updatedAt?.let { updatedAt ->
                editor.putLong(keys.getUpdatedAtKey(index), updatedAt)
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next readExperiments already sees the new values.
        editor.apply()
    }

    private companion object keys {
        const val COUNT = "experiments.count"

        fun getPuidKey(index: Int): String {
            return "experiments[$index].puid"
        }

        fun getTestIdsKey(index: Int): String {
            return "experiments[$index].testIds"
        }

        fun getTriggeredTestIdsKey(index: Int): String {
            return "experiments[$index].triggeredTestIds"
        }

        fun getFlagCountKey(index: Int): String {
            return "experiments[$index].flag.count"
        }

        fun getFlagKey(index: Int, flagIndex: Int): String {
            return "experiments[${index}].flag[${flagIndex}]"
        }

        fun getUpdatedAtKey(index: Int): String {
            return "experiments[${index}].updatedAt"
        }
    }
}
