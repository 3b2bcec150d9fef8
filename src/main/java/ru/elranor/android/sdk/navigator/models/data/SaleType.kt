/*
 * Sale types; Sale is the single value defined.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class SaleType { Sale }
