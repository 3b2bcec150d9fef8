/*
 * Serializable holder of five nullable feature flags, where null stays distinct from false.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class MenuFlags(
    val showDiscounts: Boolean?,
    val showLoyaltyCards: Boolean?,
    val showReferral: Boolean?,
    val showTollPass: Boolean?,
    val showEvacuators: Boolean?
): Serializable
