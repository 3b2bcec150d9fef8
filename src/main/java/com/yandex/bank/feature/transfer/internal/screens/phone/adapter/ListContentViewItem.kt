package com.yandex.bank.feature.transfer.internal.screens.phone.adapter

/** A row of the transfer's bank lists. */
internal typealias ListContentViewItem = banklist.BankItem
