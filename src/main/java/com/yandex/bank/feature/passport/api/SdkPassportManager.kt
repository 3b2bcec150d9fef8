package com.yandex.bank.feature.passport.api

import android.net.Uri
import com.yandex.bank.core.utils.text.Text

/**
 * The SDK's calls into the sign-in SDK for the account [uid] names: its profile, its stash cells
 * (the PIN, the device id data) and its signed-in links.
 */
interface SdkPassportManager {
    suspend fun getPin(uid: Long): Result<String>
    suspend fun savePin(pin: String, uid: Long): Result<Unit>
    suspend fun getUserInfo(uid: Long): Result<PassportUserInfo>
    suspend fun getDeviceIdData(uid: Long): Result<String>
    suspend fun getAccountManagementUri(uid: Long): Result<Uri>
    suspend fun saveDeviceIdData(deviceIdData: String, uid: Long): Result<Unit>
    suspend fun getAuthorizationUrl(uid: Long, destinationUri: String, tld: String): Result<String>
}

/** The account as the SDK's screens show it. */
data class PassportUserInfo(
    val uid: Long,
    val fullName: Text,
    val shortName: Text?,
    val email: Text,
    val avatarUrl: String?,
    val isYaTeamEmployee: Boolean,
    val isLoginBound: Boolean,
    val phoneNumber: String?
)
