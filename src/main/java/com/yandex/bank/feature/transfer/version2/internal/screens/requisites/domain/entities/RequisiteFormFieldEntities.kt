package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities

import form.RequisiteFormField

/** The fields of the requisites form for a transfer to a person, in the order they are shown. */
internal enum class RequisitePersonFormFieldEntity : RequisiteFormField {
    ACCOUNT_NUMBER, BIC, LAST_NAME, FIRST_NAME, MIDDLE_NAME, PAYMENT_PURPOSE
}

/** The fields of the requisites form for a transfer to an organisation, in the order they are shown. */
internal enum class RequisiteLegalFormFieldEntity : RequisiteFormField {
    ACCOUNT_NUMBER, BIC, INN, BENEFICIARY_NAME, PAYMENT_PURPOSE, VAT
}
