/*
 * Holds an account's uid, optional short name and avatar URL, and hasPlus and isAuthorized flags.
 * @Parcelize generates its Parcelable implementation.
 */
package com.yandex.bank.feature.authlanding.api

import android.os.Parcelable
import com.yandex.bank.core.utils.text.Text
import kotlinx.parcelize.Parcelize

@Parcelize
public data class AuthLandingUserAccount(
    public val uid: Long,
    public val shortName: Text?,
    public val hasPlus: Boolean,
    public val avatarUrl: String?,
    public val isAuthorized: Boolean
) : Parcelable
