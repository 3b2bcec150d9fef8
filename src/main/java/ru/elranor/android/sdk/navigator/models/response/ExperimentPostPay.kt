/*
 * Holds one nullable showPayments flag, so a missing value differs from false.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class ExperimentPostPay(val showPayments: Boolean?): Serializable
