package com.yandex.bank.core.transfer.utils.adapter

/** A list row shown while the list loads. */
object LoadingViewItem
