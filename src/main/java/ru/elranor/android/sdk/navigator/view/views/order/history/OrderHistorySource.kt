package ru.elranor.android.sdk.navigator.view.views.order.history

/** What an order's details were opened from: the history list, a push, a deferred tips push, a debt. */
enum class OrderHistorySource { History, Push, DeferredPush, Debt }
