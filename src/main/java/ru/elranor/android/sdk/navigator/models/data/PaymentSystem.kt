/*
 * Card networks a payment card can belong to, plus Unknown.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class PaymentSystem { Visa, MasterCard, Maestro, Jcb, Unknown }
