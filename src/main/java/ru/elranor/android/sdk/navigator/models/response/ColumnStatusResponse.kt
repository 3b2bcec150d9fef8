/*
 * Carries a column status reply as an immutable, serializable value.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer

/**
 * Each field except experiment is nullable, so readers must null-check them.
 */
data class ColumnStatusResponse(

    val polling: Int?,
    val errorMessage: String?,
    val description: String?,
    val status: ColumnStatus?,
    val offers: List<Offer>?,
    val sum: Double?,
    val litre: Double?,
    val fuel: Fuel?,
    val experiment: ExperimentPostPay

) : Serializable
