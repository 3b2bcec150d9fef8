/*
 * Lists the two kinds of sign-in the SDK tells apart.
 */
package ru.elranor.android.sdk.navigator.data.local.auth

enum class TankerSdkAuthType { Passport, Taximeter }
