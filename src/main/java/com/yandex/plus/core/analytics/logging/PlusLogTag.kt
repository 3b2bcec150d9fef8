/*
 * Tags of the Plus SDK are written under the group PlusSdk, as in PlusSdk.UI.
 */
package com.yandex.plus.core.analytics.logging

public enum class PlusLogTag : LogTag {
    SDK, UI, JS, BANK, BILLING, CONFIGURATION, SUBSCRIPTION, TRACE, URL;

    override val groupName: String get() = "PlusSdk"
}
