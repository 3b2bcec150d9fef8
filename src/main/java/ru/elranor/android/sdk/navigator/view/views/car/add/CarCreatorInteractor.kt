/*
 * Builds a CarInfo from the entered number, brand and color with a newly generated id and suspends
 * until DataSyncCarClient.saveCar returns. A null color is stored as an empty string, while a null
 * number or brand is passed on as null.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add

import region.Region as StyleableAttrs
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncCarClient
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo

internal class CarCreatorInteractor(
    private val dataSyncCarClient: DataSyncCarClient
) {
    private val idGenerator = StyleableAttrs

    suspend fun save(gosNumber: String?, brand: String?, color: String?) {
        dataSyncCarClient.saveCar(
            CarInfo(
                idGenerator.getId(),
                brand,
                null,
                null,
                null,
                color.orEmpty(),
                gosNumber,
                null
            )
        )
    }

}
