/*
 * States of a debt write-off; Retrying and Success are the only two.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class DebtOffStatus { Retrying, Success }
