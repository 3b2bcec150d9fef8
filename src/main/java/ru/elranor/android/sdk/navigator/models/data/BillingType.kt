/*
 * The billing services an order's payment can be charged through.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class BillingType { Yandex, Tinkoff, Sbp, GooglePay, MasterPassTurkey }
