/*
 * Kinds of saved address, with Unknown as the third value.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.dto

enum class AddressType { Home, Work, Unknown }
