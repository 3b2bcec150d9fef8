package com.yandex.bank.feature.transactions.impl.domain.interactors

/** The same provider under the name the dashboard's files import. */
internal typealias AgreementProvider = agreement.AgreementProvider
