/*
 * Gives each on/off setting its own holder, reached as XFlag.flag. Every flag here uses
 * commonFeatureFlag's defaults, so all are off and apply with LATEST until the remote config turns
 * them on. BirchFlags and WillowFlags each hold two flags, first and second. LindenFlag is a class
 * taking a Context, not an object, so each instance builds its own flag under the same key.
 */
package com.yandex.bank.sdk.rconfig.configs

import android.content.Context

// On/off features that RemoteConfig lists by their own names, each under its own key.

object OakFlag {
    /**
     * The key is bank_ followed by the tree's name in lower case. The same pattern holds for every
     * holder in this file.
     */
    val flag = commonFeatureFlag("bank_oak")
}

object PineFlag {
    val flag = commonFeatureFlag("bank_pine")
}

object MapleFlag {
    val flag = commonFeatureFlag("bank_maple")
}

object CedarFlag {
    val flag = commonFeatureFlag("bank_cedar")
}

object ElmFlag {
    val flag = commonFeatureFlag("bank_elm")
}

object AshFlag {
    val flag = commonFeatureFlag("bank_ash")
}

object AspenFlag {
    val flag = commonFeatureFlag("bank_aspen")
}

object BeechFlag {
    val flag = commonFeatureFlag("bank_beech")
}

object SpruceFlag {
    val flag = commonFeatureFlag("bank_spruce")
}

object FirFlag {
    val flag = commonFeatureFlag("bank_fir")
}

object LarchFlag {
    val flag = commonFeatureFlag("bank_larch")
}

object AlderFlag {
    val flag = commonFeatureFlag("bank_alder")
}

object HazelFlag {
    val flag = commonFeatureFlag("bank_hazel")
}

object RowanFlag {
    val flag = commonFeatureFlag("bank_rowan")
}

object PoplarFlag {
    val flag = commonFeatureFlag("bank_poplar")
}

object YewFlag {
    val flag = commonFeatureFlag("bank_yew")
}

object JuniperFlag {
    val flag = commonFeatureFlag("bank_juniper")
}

object CypressFlag {
    val flag = commonFeatureFlag("bank_cypress")
}

object SequoiaFlag {
    val flag = commonFeatureFlag("bank_sequoia")
}

object RedwoodFlag {
    val flag = commonFeatureFlag("bank_redwood")
}

object MagnoliaFlag {
    val flag = commonFeatureFlag("bank_magnolia")
}

object WalnutFlag {
    val flag = commonFeatureFlag("bank_walnut")
}

object ChestnutFlag {
    val flag = commonFeatureFlag("bank_chestnut")
}

object HickoryFlag {
    val flag = commonFeatureFlag("bank_hickory")
}

object SycamoreFlag {
    val flag = commonFeatureFlag("bank_sycamore")
}

object HemlockFlag {
    val flag = commonFeatureFlag("bank_hemlock")
}

object LaurelFlag {
    val flag = commonFeatureFlag("bank_laurel")
}

object MyrtleFlag {
    val flag = commonFeatureFlag("bank_myrtle")
}

object OliveFlag {
    val flag = commonFeatureFlag("bank_olive")
}

object PalmFlag {
    val flag = commonFeatureFlag("bank_palm")
}

@Suppress("UNUSED_PARAMETER")
class LindenFlag(context: Context) {
    val flag = commonFeatureFlag("bank_linden")
}

/**
 * These keys add _first or _second after the tree's name.
 */
object BirchFlags {
    val first = commonFeatureFlag("bank_birch_first")
    val second = commonFeatureFlag("bank_birch_second")
}

/**
 * Same pattern as BirchFlags, with the willow keys.
 */
object WillowFlags {
    val first = commonFeatureFlag("bank_willow_first")
    val second = commonFeatureFlag("bank_willow_second")
}
