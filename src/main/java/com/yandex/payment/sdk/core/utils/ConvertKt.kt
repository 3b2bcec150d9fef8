/*
 * Converts the SDK's internal payment model (the CPS-aliased types) into the public model it
 * exposes. Enums are mapped case by case, family info is copied field by field, and a
 * PaymentOption becomes a PublicPaymentOption. That last conversion hands dispatch a
 * PaymentOptionVisitor built from one lambda per option kind. The stored-option lambda reuses the
 * card-system, bank and family-info converters defined above it. All functions are stateless
 * extensions.
 */
@file:JvmName("ConvertKt")

package com.yandex.payment.sdk.core.utils

import com.yandex.payment.sdk.core.data.BankName
import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.payment.sdk.core.data.FamilyInfo
import com.yandex.payment.sdk.core.data.PaymentPollingResult
import com.yandex.payment.sdk.core.data.YaBankCardType
import com.yandex.xplat.payment.sdk.ApplePaymentOption
import com.yandex.xplat.payment.sdk.CashPaymentOption
import com.yandex.xplat.payment.sdk.GooglePaymentOption
import com.yandex.xplat.payment.sdk.NewCardPaymentOption
import com.yandex.xplat.payment.sdk.NewSbpTokenPaymentOption
import com.yandex.xplat.payment.sdk.PaymentMethodType
import com.yandex.xplat.payment.sdk.PaymentOption
import com.yandex.xplat.payment.sdk.SbpPaymentOption
import com.yandex.xplat.payment.sdk.StoredPaymentOption
import com.yandex.xplat.payment.sdk.TinkoffCreditOption
import converters.toCardPaymentSystem
import options.CardId
import options.PublicPaymentOption
import options.SbpTokenId
import visitor.PaymentOptionVisitor
import com.yandex.xplat.payment.sdk.BankName as CPSBankName
import com.yandex.xplat.payment.sdk.CardPaymentSystem as CPSCardPaymentSystem
import com.yandex.xplat.payment.sdk.FamilyInfo as CPSFamilyInfo
import com.yandex.xplat.payment.sdk.PaymentPollingResult as CPSPaymentPollingResult
import com.yandex.xplat.payment.sdk.YaBankCardType as CPSYaBankCardType

/**
 * The when has no else branch, so adding a case to the internal bank enum stops compilation until
 * it is mapped here; UnknownBank maps to its public counterpart rather than to a default.
 */
fun CPSBankName.toPublicBankName(): BankName = when (this) {
    CPSBankName.AlfaBank -> BankName.AlfaBank
    CPSBankName.SberBank -> BankName.SberBank
    CPSBankName.Tinkoff -> BankName.Tinkoff
    CPSBankName.Vtb -> BankName.Vtb
    CPSBankName.GazpromBank -> BankName.GazpromBank
    CPSBankName.BankOfMoscow -> BankName.BankOfMoscow
    CPSBankName.OpenBank -> BankName.OpenBank
    CPSBankName.PromsvyazBank -> BankName.PromsvyazBank
    CPSBankName.RosBank -> BankName.RosBank
    CPSBankName.Qiwi -> BankName.Qiwi
    CPSBankName.CitiBank -> BankName.CitiBank
    CPSBankName.UnicreditBank -> BankName.UnicreditBank
    CPSBankName.RaiffeisenBank -> BankName.RaiffeisenBank
    CPSBankName.UnknownBank -> BankName.UnknownBank
}

/**
 * The return type is inferred as the public CardPaymentSystem; only VISA, VISA_ELECTRON and
 * UNKNOWN change spelling, becoming Visa, VisaElectron and Unknown.
 */
fun CPSCardPaymentSystem.toPublicCardPaymentSystem() = when (this) {
    CPSCardPaymentSystem.AmericanExpress -> CardPaymentSystem.AmericanExpress
    CPSCardPaymentSystem.DinersClub -> CardPaymentSystem.DinersClub
    CPSCardPaymentSystem.DiscoverCard -> CardPaymentSystem.DiscoverCard
    CPSCardPaymentSystem.JCB -> CardPaymentSystem.JCB
    CPSCardPaymentSystem.HUMO -> CardPaymentSystem.HUMO
    CPSCardPaymentSystem.Maestro -> CardPaymentSystem.Maestro
    CPSCardPaymentSystem.MasterCard -> CardPaymentSystem.MasterCard
    CPSCardPaymentSystem.MIR -> CardPaymentSystem.MIR
    CPSCardPaymentSystem.UnionPay -> CardPaymentSystem.UnionPay
    CPSCardPaymentSystem.Uzcard -> CardPaymentSystem.Uzcard
    CPSCardPaymentSystem.VISA -> CardPaymentSystem.Visa
    CPSCardPaymentSystem.VISA_ELECTRON -> CardPaymentSystem.VisaElectron
    CPSCardPaymentSystem.UNKNOWN -> CardPaymentSystem.Unknown
}

/**
 * Each of the seven fields is copied unchanged, with no validation or re-tokenization.
 */
fun CPSFamilyInfo.toPublicFamilyInfo(): FamilyInfo = FamilyInfo(
    cardSupportPhoneNumber = cardSupportPhoneNumber,
    cardNumberTokenized = cardNumberTokenized,
    cardExpireDateTokenized = cardExpireDateTokenized,
    cardHolderTokenized = cardHolderTokenized,
    bindingEmailId = bindingEmailId,
    bindingPhoneId = bindingPhoneId,
    bindingId = bindingId,
)

/**
 * The when covers exactly two internal states, so every result is either SUCCESS or
 * WAIT_FOR_PROCESSING.
 */
fun CPSPaymentPollingResult.toPublicPollingResult() = when (this) {
    CPSPaymentPollingResult.SUCCESS -> PaymentPollingResult.SUCCESS
    CPSPaymentPollingResult.WAIT_FOR_PROCESSING -> PaymentPollingResult.WAIT_FOR_PROCESSING
}

/**
 * Callers must not pass an ApplePaymentOption, because its lambda throws IllegalArgumentException
 * instead of returning a public option.
 */
fun PaymentOption.toPublic(): PublicPaymentOption = dispatch(PaymentOptionVisitor<PublicPaymentOption>(
    { _: NewCardPaymentOption -> PublicPaymentOption.NewCard },
    { storedPaymentOption: StoredPaymentOption ->
        val partnerInfo = storedPaymentOption.paymentMethod.partnerInfo
        // The partner check runs before the methodType check, so a stored method with isYabankCard
        // set becomes YaBankCard whatever its methodType is. A null partnerInfo goes to the
        // methodType branch.
        if (partnerInfo != null && partnerInfo.isYabankCard) {
            PublicPaymentOption.YaBankCard(
                storedPaymentOption.paymentMethod.id,
                partnerInfo.isOwner,
                when (partnerInfo.cardType) {
                    // The PRO card type gives ProCard and the credit-limit type gives SplitCard;
                    // any other cardType value falls to PlusCard.
                    CPSYaBankCardType.YANDEX_BANK_PRO_CARD -> YaBankCardType.ProCard
                    CPSYaBankCardType.YANDEX_BANK_CREDIT_LIMIT_CARD -> YaBankCardType.SplitCard
                    else -> YaBankCardType.PlusCard
                },
            )
        } else {
            // With no else branch, this when must cover every PaymentMethodType, so a new method
            // type needs a public mapping here.
            when (storedPaymentOption.paymentMethod.methodType) {
                // The raw system value passes through toCardPaymentSystem and then
                // toPublicCardPaymentSystem. Account is passed as lastFourDigits, and familyInfo
                // stays null when the method has none.
                PaymentMethodType.Card -> PublicPaymentOption.Card(
                    id = CardId(storedPaymentOption.paymentMethod.id),
                    paymentSystem = storedPaymentOption.paymentMethod.system.toCardPaymentSystem().toPublicCardPaymentSystem(),
                    lastFourDigits = storedPaymentOption.paymentMethod.account,
                    bankName = storedPaymentOption.paymentMethod.bank.toPublicBankName(),
                    familyInfo = storedPaymentOption.paymentMethod.familyInfo?.toPublicFamilyInfo()
                )
                // A missing phone number becomes an empty string rather than null, and the raw id
                // is wrapped in SbpTokenId.Value.
                PaymentMethodType.SbpToken -> PublicPaymentOption.SbpToken(
                    id = SbpTokenId.Value(storedPaymentOption.paymentMethod.id),
                    phoneNumber = storedPaymentOption.paymentMethod.phoneNumber ?: "",
                    isLinked = storedPaymentOption.paymentMethod.isLinked,
                    linkedBankName = storedPaymentOption.paymentMethod.linkedBankName,
                )
            }
        }
    },
    { _: GooglePaymentOption -> PublicPaymentOption.GooglePay },
    { _: ApplePaymentOption -> throw IllegalArgumentException("Apple pay is not supported") },
    { _: SbpPaymentOption -> PublicPaymentOption.Sbp },
    { _: NewSbpTokenPaymentOption -> PublicPaymentOption.NewSbpToken },
    { _: CashPaymentOption -> PublicPaymentOption.Cash },
    { _: TinkoffCreditOption -> PublicPaymentOption.TinkoffCredit },
))
