/*
 * Builds the lookup of flag values by flag name from a list of experiment configurations. It first
 * records which configuration indexes define each flag. Every configuration that shares any flag
 * with another is then removed. The flags of the remaining configurations are wrapped with their
 * configuration's condition and logs.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.Collections
import com.yandex.xplat.common.MapUtils
import com.yandex.xplat.common.ValueSet

class FlagsDataSource(
    val configurationsByFlagName: MutableMap<String, FlagData>
) {
    companion object {
        fun buildFromConfigurations(configurations: List<FlagsConfiguration>): FlagsDataSource {
            val flagExperimentsMap = mutableMapOf<String, MutableList<Int>>()

            configurations.forEachIndexed { index, configuration ->
                MapUtils.forEach(configuration.flags) { _, flagName ->
                    val indexes = flagExperimentsMap.getOrElse(flagName) { mutableListOf<Int>() }
                    indexes.add(index)
                    MapUtils.put(flagExperimentsMap, flagName, indexes)
                }
            }

            // experiments sharing a flag with another experiment are dropped
            val compromisedExperiments = flagExperimentsMap.values.toMutableSet().asSequence()
                .filter(CompromisedExperimentsFilter)
            // For example, if flag "a" appears in configurations 0 and 2, its list [0,2] passes
            // the filter and both indexes end up here.
            val compromisedExperimentsIndexes = ValueSet(Collections.flatten(compromisedExperiments).toMutableSet())
            val filteredConfigurations = configurations.filterIndexed { index, _ ->
                !compromisedExperimentsIndexes.contains(index)
            }.toMutableList()

            val flagsMap = mutableMapOf<String, FlagData>()
            // After filtering, each flag name belongs to only one surviving configuration, so no
            // entry here overwrites another.
            filteredConfigurations.forEach { configuration ->
                MapUtils.forEach(configuration.flags) {
                    value, flagName -> MapUtils.put(flagsMap, flagName, FlagData(configuration.condition, configuration.logs, value))
                }
            }
            return FlagsDataSource(flagsMap)
        }
    }

}
