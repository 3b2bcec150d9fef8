/*
 * Handles a validated save-button press by turning the form and the selected payment method into
 * instruction-screen parameters and then navigating to that screen. Validated form data from
 * validateFields supplies the agreement, the tokens and the type. The loaded setup entity supplies
 * the instruction texts, the id and the title. Only card methods produce parameters, and
 * screenFactory's processAutoTopupInstructionResultEvent converts the screen's result.
 * OnSaveButtonClickDone then resets isSaving, pairing with OnSaveButtonClickUpdate, which sets it.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.presentation.instruction.AutoTopupInstructionParams
import logging.Logger
import navigation.NavigationScreen
import paymentmethods.PaymentMethodEntity

internal suspend fun AutoTopupSetupViewModel.onSaveButtonClickEffect(
    autoTopupSetupEntity: AutoTopupSetupEntity,
    selectedPaymentMethod: PaymentMethodEntity
) {
    // A null from validateFields returns before OnSaveButtonClickDone runs, so isSaving is not
    // reset on this path.
    val formData = validateFields(autoTopupSetupEntity, selectedPaymentMethod) ?: return
    // This stays null unless setupEntity.value is loaded and has bindingPaymentData; both the
    // intro and confirm instructions come from bindingPaymentInstructions.
    val autoTopupInstructionParams =
        (state.setupEntity.value)?.let { setupEntity ->
            setupEntity.bindingPaymentData?.let { autopayForm ->
                // Only card payment methods can be saved for auto top-up
                when (val paymentMethod = formData.paymentMethod) {
                    is PaymentMethodEntity.Card -> {
                        // Card fields fill the Me2Me block; bankId and paymentSystemId stay null
                        // when the card has no bank or payment system.
                        AutoTopupInstructionParams(
                            paymentInstructions = autopayForm.bindingPaymentInstructions.introductionScreen,
                            afterPaymentInstructions = autopayForm.bindingPaymentInstructions.confirmInstruction,
                            accountId = setupEntity.autoTopupId,
                            accountName = setupEntity.screenTitle,
                            infoEntity = AutoTopupInstructionParams.SaveAutoTopupInfoEntity(
                                agreementId = formData.agreementId,
                                paymentToken = formData.paymentToken,
                                verificationToken = formData.verificationToken,
                                autoTopupMe2Me = AutoTopupInstructionParams.SaveAutoTopupMe2Me(
                                    paymentMethodId = paymentMethod.cardId,
                                    cardNumber = paymentMethod.cardNumber,
                                    bankId = paymentMethod.bank?.id,
                                    paymentSystemId = paymentMethod.paymentSystem?.id,
                                    expirationDate = paymentMethod.expiration,
                                    payoutToken = paymentMethod.cardColor,
                                    paymentMethodType = paymentMethod.cardColor
                                ),
                                type = formData.type
                            ),
                            isSaveAmountAndThresholdEnabled = state.isSaveAmountAndThresholdEnabled
                        )
                    }

                    else -> {
                        // A non-card method is logged with the method as payload and yields null,
                        // so no screen opens.
                        Logger.f("Card type is not supported for auto topup", payload = paymentMethod)
                        null
                    }
                }
            }
        }

    // Navigation happens only when params were built; the tag names the target screen.
    autoTopupInstructionParams?.let { params ->
        router.navigate(
            NavigationScreen(
                screenTag = "AutoTopupInstructionScreen",
                params = params,
                navigationScreenResultConverter = screenFactory::processAutoTopupInstructionResultEvent
            )
        )
    }

    // This runs whether or not navigation happened, as long as validation passed.
    updateState(OnSaveButtonClickDone)
}
