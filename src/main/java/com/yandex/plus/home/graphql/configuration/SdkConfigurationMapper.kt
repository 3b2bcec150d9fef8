/*
 * Parses a JSON array of domain strings into a set of trimmed names for the configuration
 * repository.
 */
package com.yandex.plus.home.graphql.configuration

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class SdkConfigurationMapper(private val gson: Gson) {
    fun parseDomains(jsonAllowedDomains: String): Set<String>? {
        val domains = try {
            gson.fromJson<List<String>>(jsonAllowedDomains, object : TypeToken<List<String>>() {}.type)
        } catch (ignored: Throwable) {
            null
        }
        // A parse error yields null, and duplicates that match after trimming collapse into one
        // entry.
        return domains?.map { it.trim() }?.toSet()
    }
}
