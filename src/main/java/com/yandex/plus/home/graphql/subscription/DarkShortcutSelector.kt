/*
 * A function object that takes a dark-configuration section reference and returns its
 * configurationSection fragment, typed as Any?.
 */
package com.yandex.plus.home.graphql.subscription

import fragment.DarkConfigurationFragment

internal object DarkShortcutSelector : (DarkConfigurationFragment.SectionRef) -> Any? {
    override fun invoke(sectionRef: DarkConfigurationFragment.SectionRef): Any? {
        return sectionRef
            .fragments
            .configurationSection
    }
}
