/*
 * Links card screens with a second-factor check: it builds a navigation command that requests the
 * check and parses the returned Bundle into a sealed result. Both convenience overloads delegate
 * to the single abstract parser, so an implementer defines only that parser and the request
 * builder.
 */
package com.yandex.bank.feature.card.api

import android.os.Bundle
import android.os.Parcelable

import com.yandex.bank.core.utils.text.Text

import kotlinx.parcelize.Parcelize

import navigation.NavigationCommand

interface CardSecondFactorHelper {

    fun parseSecondFactorResult(bundle: Bundle): SecondFactorResult

    /** A verification token goes to [onSuccess]; a cancelled check to [onCancel]. */
    fun parseSecondFactorResult(bundle: Bundle, onSuccess: (String) -> Unit, onCancel: () -> Unit) =
        when (val result = parseSecondFactorResult(bundle)) {
            is SecondFactorResult.VerificationToken -> onSuccess(result.verificationToken)
            // This when is the function's value, so it must stay exhaustive; adding a
            // SecondFactorResult subtype stops compilation until a branch is added here.
            SecondFactorResult.Cancel -> onCancel()
        }

    fun parseResultBundle(bundle: Bundle, onParsed: (SecondFactorResult) -> Unit) = onParsed(parseSecondFactorResult(bundle))

    fun createSecondFactorRequest(
        title: Text,
        phone: String,
        requestType: Request
    ): NavigationCommand

    /**
     * Parcelable so the result can travel inside a Bundle.
     */
    sealed class SecondFactorResult : Parcelable {
        @Parcelize
        data class VerificationToken(
            val verificationToken: String
        ) : SecondFactorResult()

        @Parcelize
        object Cancel : SecondFactorResult()
    }

    /**
     * Each constant carries its own distinct string key.
     */
    enum class Request(val key: String) {
        ACTIVATION("ACTIVATION_REQUEST_KEY"),
        DELETION("DELETION_REQUEST_KEY"),
        FREEZING("FREEZING_REQUEST_KEY"),
        SETTINGS("CARD_SETTINGS_REQUEST_KEY"),
        PERIOD_LIMIT("PERIOD_LIMIT_REQUEST_KEY"),
        REQUISITES("REQUISITES"),
        SET_PIN("SET_PIN"),
        REISSUE("CARD_REISSUE")
    }
}
