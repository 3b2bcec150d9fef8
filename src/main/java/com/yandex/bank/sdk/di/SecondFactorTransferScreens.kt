/*
 * Adapts the SDK's code-confirmation screen to the second-factor interface of version 2 transfers.
 * A request becomes a screen, built by the injected factory from the request's key and the confirm
 * method. The screen's result bundle is read back through the card feature's parser and mapped
 * onto the transfer feature's own result types.
 */
package com.yandex.bank.sdk.di

import android.os.Bundle
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import images.ImageModel

/** The transfers' second factor: the check of the track the server named ([confirmMethod]), answered under the request's key. */
internal class SecondFactorTransferScreens(
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) : TransferTwoFactorScreenProvider {

    /**
     * Only the request's key and the confirm method reach the screen; the title, image and
     * description are dropped. The screen goes back as Any for the caller to navigate to.
     */
    override fun requestTwoFactor(
        title: Text,
        image: ImageModel,
        description: Text,
        confirmMethod: String,
        request: TransferTwoFactorScreenProvider.Request
    ): Any = secondFactorScreen(CodeConfirmationParams.SecondFactor(request.key, confirmMethod))

    /**
     * The when covers the two card results shown, so each maps one to one, and the verification
     * token is carried across as it is.
     */
    override fun parseResult(data: Bundle) = when (val result = CardSecondFactorHelperImpl.parseSecondFactorResult(data)) {
        is CardSecondFactorHelper.SecondFactorResult.VerificationToken ->
            TransferTwoFactorScreenProvider.TwoFactorResult.VerificationToken(result.verificationToken)
        CardSecondFactorHelper.SecondFactorResult.Cancel -> TransferTwoFactorScreenProvider.TwoFactorResult.Cancel
    }
}
