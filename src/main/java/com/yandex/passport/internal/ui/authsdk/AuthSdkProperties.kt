package com.yandex.passport.internal.ui.authsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The outside app that asks for a token: its OAuth [clientId], the [scopes] it wants and its [callerPackage]. */
@Parcelize
internal data class AuthSdkProperties(val clientId: String, val scopes: List<String>, val callerPackage: String) : Parcelable
