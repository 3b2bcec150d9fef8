/*
 * Parcelable wrapper that carries a push payload as string key-value pairs.
 */
package com.yandex.bank.sdk.api.push

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BankPushMessage(
    val data: Map<String, String>,
) : Parcelable
