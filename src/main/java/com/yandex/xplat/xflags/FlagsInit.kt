/*
 * Runs flag initialisation once the authorized scopes call resolves. It saves the received
 * configurations on the provider and rebuilds the developer-settings values from shared
 * preferences. It then collects the logs of the configurations whose flags the logger has
 * registered and merges them by log key. These merged logs go to the analytics reporter, and they
 * are also added to the logs storage. After that, everything in storage is reported, followed by
 * the response's activation logs.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.Collections
import com.yandex.xplat.common.ErrorLogger
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.MapUtils
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.ValueSet
import com.yandex.xplat.common.toJsonString
import flags.CallPermissionUtils

class FlagsInit {
    companion object {

        fun initFlags(flagsStore: AuthorizedComponent, flagsProvider: FlagsProvider): Promise<Unit> {

            val getFlags = flagsStore.scopes().then { flagsResponse ->
                flagsProvider.configurations = flagsResponse.configurations

                val developerSettings = flagsProvider.developerSettings
                // Cleared first so the map ends up holding only entries currently present in
                // shared preferences.
                developerSettings.values.clear()
                val prefsResults = mutableMapOf<String, JSONItem>()

                MapUtils.forEach(developerSettings.sharedPreferences.all) f@ { value, key ->
                    if (value !is String) {
                        return@f
                    }

                    val parsedValue = developerSettings.parser.parse(value)
                    val valueFromSharedPreferences =
                        if (parsedValue.isSuccess()) {
                            // A stored preference must parse to a JSON map, and its "value" entry
                            // is what becomes the flag value.
                            when (val valueItem = parsedValue.value()) {
                                is MapJSONItem -> valueItem.get("value")
                                else -> null
                            }
                        } else {
                            null
                        }

                    // Reached when parsing failed, the parsed item was not a map, or get returned
                    // null; the parsed JSON or the parse error is logged and the key is skipped.
                    if (valueFromSharedPreferences == null) {
                        if (parsedValue.isSuccess()) {
                            ErrorLogger.log("Couldn't deserialize value for flag \"" + key + "\":\n" + toJsonString(parsedValue.value()))
                        } else {
                            ErrorLogger.log("Couldn't deserialize value for flag \"" + key + "\":\n" + parsedValue.error().message)
                        }
                        return@f
                    }
                    MapUtils.put(prefsResults, key, valueFromSharedPreferences)
                }

                MapUtils.forEach(prefsResults) { value, key ->
                    MapUtils.put(developerSettings.values, key, value)
                }

                val logger = flagsProvider.logger

                val configurations = flagsProvider.configurations
                val logsByFlag = mutableMapOf<String, Map<String, String>>()
                for (configuration in configurations) {
                    // If several configurations define the same flag, the one later in the list
                    // wins.
                    MapUtils.forEach(configuration.flags) { _, key -> MapUtils.put(logsByFlag, key, configuration.logs) }
                }

                val registeredFlags = logger.registeredFlags
                val filteredLogsByFlag = mutableListOf<Map<String, String>>()

                // Only flags the logger has registered contribute their configuration's logs.
                MapUtils.forEach(logsByFlag) { value, key ->
                    if (registeredFlags.contains(key)) {
                        filteredLogsByFlag.add(value)
                    }
                }

                // мержим логи
                val mergedLogs = mutableMapOf<String, ValueSet<String>>()
                for (logs in filteredLogsByFlag) {
                    // For example, logs {exp:"x"} and {exp:"y"} from two flags end up together in
                    // one ValueSet under "exp".
                    MapUtils.forEach(logs) { value, key ->
                        val log = mergedLogs.getOrElse(key) { ValueSet() }
                        log.items.add(value)
                        MapUtils.put(mergedLogs, key, log)
                    }
                }

                val logsForMetrica = prepareMergedFlagLogsForMetricaLogging(logger.serializer, mergedLogs)
                // A copy of the serialized merged logs of this run, reported before they are
                // stored.
                val analyticsFlags = Collections.mapValues(logsForMetrica) { value -> value }
                logger.analyticsReporter.report(analyticsFlags)

                // The storage's current contents are read only after this store, so the second
                // report covers these logs plus whatever was stored before.
                logger.logsStorage.store(mergedLogs)
                val allLogs = logger.logsStorage.current()

                val logsForMetricaAll = prepareMergedFlagLogsForMetricaLogging(logger.serializer, allLogs)
                logger.analyticsReporter.report(logsForMetricaAll)

                val activationLogs = flagsResponse.logs
                logger.analyticsReporter.report(activationLogs)
                CallPermissionUtils.pendingJobs = flagsProvider
            }

            return x31.f_2.b.a(getFlags)
        }
    }
}
