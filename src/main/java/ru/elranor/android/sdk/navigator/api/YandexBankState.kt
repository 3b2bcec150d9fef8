/*
 * Models a bank state as either the singleton Unknown or Normal with an optional balance. Normal
 * compares by balance, and a null balance hashes to zero through Kotlin's nullable hashCode
 * extension.
 */
package ru.elranor.android.sdk.navigator.api

import java.io.Serializable

sealed class YandexBankState : Serializable {
    object Unknown : YandexBankState()
    class Normal(val balance: YandexBankMoneyInternal?) : YandexBankState() {
        override fun toString(): String {
            return "Normal(balance=$balance)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Normal) return false

            if (balance != other.balance) return false

            return true
        }

        override fun hashCode(): Int {
            return balance.hashCode()
        }


    }
}
