/*
 * Body of a successful add-car reply: the new vehicle's id and its CarInfoModel.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

import java.io.Serializable

internal data class AddCarResponse(
    val vehicle: Data
) : Serializable {

    data class Data(
        val id: String,
        val info: CarInfoModel
    ) : Serializable
}
