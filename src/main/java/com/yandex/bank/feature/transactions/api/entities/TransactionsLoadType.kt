package com.yandex.bank.feature.transactions.api.entities

/** Why a transactions page is loaded: the first page, a pull to refresh, or the page after the last. */
enum class TransactionsLoadType { INITIAL, REFRESH, NEXT_PAGE }

/** Whether a transactions page is loading, failed, or neither. */
enum class TransactionsState { IDLE, LOADING, ERROR }
