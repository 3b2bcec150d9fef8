/*
 * The two kinds of corporate account this type can name.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class CorporationKind { B2B, B2BGoClient }
