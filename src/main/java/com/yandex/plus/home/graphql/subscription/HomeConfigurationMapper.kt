/*
 * Reads sections and widget extras out of a Router.Data configuration response, extending
 * BaseConfigurationMapper for that type.
 */
package com.yandex.plus.home.graphql.subscription

import com.yandex.plus.core.graphql.Router
import configuration.ConfigurationSource
import fragment.ConfigurationOverlayFragment
import fragment.ConfigurationSection
import fragment.ConfigurationShortcutFragment
import mapper.BaseConfigurationMapper

class HomeConfigurationMapper(configurationSource: ConfigurationSource) :
    BaseConfigurationMapper<Router.Data>(configurationSource) {

    fun getSections(data: Router.Data): Sequence<ConfigurationSection> {
        val sectionRefs = data
            .configuration
            .fragments
            .configurationFragment
            .sections
            .map { it.sectionRefs }

        // Each section contributes a list of refs, and these are flattened lazily in section order
        // into each ref's configurationSection.
        return sectionRefs
            .asSequence()
            .flatten()
            .map { it.fragments.configurationSection }
    }

    /**
     * True only if some extra has both key widgetType and value bank; an empty list gives false.
     */
    fun hasBankWidget(extras: List<ConfigurationShortcutFragment.Extra>): Boolean {
        return extras
            .filter { it.fragments.configurationOverlayFragment.key == "widgetType" }
            .any { it.fragments.configurationOverlayFragment.value == "bank" }
    }

    /**
     * Returns the first overlay whose key matches, or null when the shortcut has no extras or none
     * of them carries the key.
     */
    fun getWidget(shortcut: ConfigurationShortcutFragment, key: String): ConfigurationOverlayFragment? {
        return shortcut.extras
            ?.firstOrNull { it.fragments.configurationOverlayFragment.key == key }
            ?.fragments
            ?.configurationOverlayFragment
    }
}
