/*
 * Reference-counts one shared UpgradeComponent in the ComponentRegistry. getUpgradeComponent
 * creates it on first use and raises the count, and releaseUpgradeComponent lowers the count, so
 * each get should be paired with one release.
 */
package com.yandex.bank.sdk.di.graph

import com.yandex.bank.sdk.di.UpgradeComponent
import di.ComponentProvider

internal class GraphHelper(
    private val registry: ComponentRegistry
) {

    fun getUpgradeComponent(component: ComponentProvider): UpgradeComponent {
        val key = UpgradeComponent::class

        var currentTrustedSession = registry.instances[key]

        // The component is created and registered only on first request
        if (currentTrustedSession == null) {
            currentTrustedSession = RefCounted(component.upgradeComponent())
            registry.instances[key] = currentTrustedSession
            registry.log(key, "ADD")
        }

        // For example, two gets and then one release leave the count at 1, so later gets return
        // the same instance.
        currentTrustedSession.count++
        registry.log(key, "INC")

        registry.trim()

        return currentTrustedSession.instance as UpgradeComponent
    }

    fun releaseUpgradeComponent() {
        val key = UpgradeComponent::class

        val currentTrustedSession = registry.instances[key]

        if (currentTrustedSession != null) {
            currentTrustedSession.count--

            registry.log(key, "DEC")

            // The entry is dropped only when the count is exactly 0. A release with no entry does
            // nothing.
            if (currentTrustedSession.count == 0) {
                registry.instances.remove(key)
                registry.log(key, "REMOVE")
            }

            registry.trim()
        }
    }
}
