package entities

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType

/** The server's check [id] of an auto top-up's fields: the [fields] it refuses, each with why. */
internal data class AutoTopupValidationResult(val id: String, val fields: List<Field>) {
    data class Field(val type: AutoTopupInputType, val message: String)
}

/** Where a saved auto top-up's request stands. */
internal sealed interface AutoTopupRequestResult {
    data class Pending(val entity: String?) : AutoTopupRequestResult

    object Success : AutoTopupRequestResult
}
