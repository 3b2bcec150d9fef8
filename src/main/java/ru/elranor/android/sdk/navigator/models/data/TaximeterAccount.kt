/*
 * Bundles six optional account figures, each defaulting to null, so a caller passes only the
 * figures it has.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class TaximeterAccount(
    val corporation: TaximeterAccountInfo? = null,
    val balance: TaximeterAccountInfo? = null,
    val day: TaximeterAccountInfo? = null,
    val month: TaximeterAccountInfo? = null,
    val comission: TaximeterAccountInfo? = null,
    val cashback: TaximeterAccountInfo? = null
): Serializable
