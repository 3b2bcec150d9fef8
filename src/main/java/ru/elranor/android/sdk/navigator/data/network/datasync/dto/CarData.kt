/*
 * Pairs a list of cars with an integer revision in one serializable object.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable

data class CarData(
    val info: List<CarInfo>,
    val revision: Int
) : Serializable
