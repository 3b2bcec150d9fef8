/*
 * Closed sets of values for a card's issuing bank, payment system and Yandex Bank card type, and
 * for the result of polling a payment.
 */
package com.yandex.payment.sdk.core.data

enum class BankName {
    AlfaBank,
    SberBank,
    Tinkoff,
    Vtb,
    GazpromBank,
    BankOfMoscow,
    OpenBank,
    PromsvyazBank,
    RosBank,
    Qiwi,
    CitiBank,
    UnicreditBank,
    RaiffeisenBank,
    UnknownBank,
}

enum class CardPaymentSystem {
    AmericanExpress,
    DinersClub,
    DiscoverCard,
    JCB,
    HUMO,
    Maestro,
    MasterCard,
    MIR,
    UnionPay,
    Uzcard,
    Visa,
    VisaElectron,
    Unknown,
}

enum class YaBankCardType {
    ProCard,
    SplitCard,
    PlusCard,
}

enum class PaymentPollingResult {
    SUCCESS,
    WAIT_FOR_PROCESSING,
}
