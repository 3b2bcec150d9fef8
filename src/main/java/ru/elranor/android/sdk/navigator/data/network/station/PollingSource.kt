package ru.elranor.android.sdk.navigator.data.network.station

/** Where an order status came from: the push socket, the poll, or a stale answer that was dropped. */
enum class PollingSource { Xiva, Polling, Break }
