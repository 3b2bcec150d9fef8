/*
 * Adapts the sign-in SDK's passport API for bank features: it reads and writes per-account stash
 * cells, builds profile info and fetches account-management and authorization URLs. Every public
 * method first turns the numeric uid into a passport uid through createUid and returns that
 * failure early if it fails. Otherwise the SDK's Result values are returned as they are. Only the
 * two save methods add side effects, reporting the outcome to analytics.
 */
package com.yandex.bank.feature.passport.impl

import android.content.Context
import android.net.Uri

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.passport.api.BankPassportEnvironment
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.KPassportStashCell
import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportUid

import java.util.Locale

import ru.yandex.mobile.gasstations.R

import com.yandex.bank.feature.passport.api.PassportUserInfo
import com.yandex.bank.feature.passport.api.SdkPassportManager

internal class SdkPassportManagerImpl(
    context: Context,
    private val analyticsReporter: AppAnalyticsReporter,
    private val environment: BankPassportEnvironment
) : SdkPassportManager {

    /**
     * Built once from the context; every method shares this API instance.
     */
    private val passportApi = Passport.createPassportApi(context)

    override suspend fun getPin(uid: Long): Result<String> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        val account = passportApi.getAccount(passportUid).getOrElse { return Result.failure(it) }
        // checkNotNull throws when the cell is absent, and runCatching turns that into a failure.
        // A missing PIN therefore comes back as a failed Result, not as null or an empty string.
        return runCatching { checkNotNull(account.stash[KPassportStashCell.BANK_PIN_CODE_V2]) }
    }

    override suspend fun savePin(pin: String, uid: Long): Result<Unit> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        return passportApi.setStashValue(
            passportUid,
            KPassportStashCell.BANK_PIN_CODE_V2,
            pin
        ).also {
            // Exactly one of isSuccess and isFailure holds, so each call sends one analytics
            // event. `also` returns the setStashValue result unchanged.
            if (it.isSuccess) {
                analyticsReporter.reportSetupPinSavePinResult(
                    result = AppAnalyticsReporter.SetupPinSavePinResultResult.OK
                )
            }

            if (it.isFailure) {
                analyticsReporter.reportSetupPinSavePinResult(
                    result = AppAnalyticsReporter.SetupPinSavePinResultResult.ERROR
                )
            }
        }
    }

    override suspend fun getUserInfo(uid: Long): Result<PassportUserInfo> {
        val accountInfo = passportAccount(uid).getOrElse { return Result.failure(it) }
        // fullName joins first and last name and trims the result. If both are null, the text
        // trims to empty and primaryDisplayName is used instead. With only a first name of Ab, the
        // result is "Ab".
        return Result.success(
            PassportUserInfo(
                uid = accountInfo.uid.value,
                fullName = Text.constant(
                    "${accountInfo.firstName.orEmpty()} ${accountInfo.lastName.orEmpty()}".trim()
                        .ifEmpty { accountInfo.primaryDisplayName }
                ),
                shortName = accountInfo.firstName
                    ?.let { name ->
                        accountInfo.lastName?.takeIf {
                            // shortName gets a last initial only when both names are non-empty.
                            // First name Ab and last name cd give "Ab C.". A null or empty last
                            // name leaves "Ab". A null first name makes shortName null. The email
                            // falls back to a placeholder resource, and avatarUrl is null when the
                            // avatar is empty.
                            it.isNotEmpty() && name.isNotEmpty()
                        }?.let { lastName ->
                            "$name ${lastName.first().toString().uppercase(Locale.ROOT)}."
                        } ?: name
                    }
                    ?.let { Text.constant(it.trim()) },
                email = accountInfo.email
                    ?.let { Text.constant(it) }
                    ?: Text.Resource(R.string.bank_sdk_dashboard_menu_userinfo_email_placeholder),
                avatarUrl = if (!accountInfo.isAvatarEmpty) accountInfo.avatarUrl else null,
                isYaTeamEmployee = accountInfo.isYandexoid,
                isLoginBound = accountInfo.hasLogin,
                phoneNumber = accountInfo.phoneNumber
            )
        )
    }

    override suspend fun getDeviceIdData(uid: Long): Result<String> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        val account = passportApi.getAccount(passportUid).getOrElse { return Result.failure(it) }
        // Same lookup as getPin but on the BANK_PIN_CODE cell, which saveDeviceIdData writes.
        // getPin uses BANK_PIN_CODE_V2, a separate cell.
        return runCatching { checkNotNull(account.stash[KPassportStashCell.BANK_PIN_CODE]) }
    }

    override suspend fun getAccountManagementUri(uid: Long): Result<Uri> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        return passportApi.getAccountManagementUrl(passportUid)
    }

    override suspend fun saveDeviceIdData(deviceIdData: String, uid: Long): Result<Unit> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        return passportApi.setStashValue(
            passportUid,
            KPassportStashCell.BANK_PIN_CODE,
            deviceIdData
        ).also {
            // The analytics event carries the device id value itself together with the outcome.
            if (it.isSuccess) {
                analyticsReporter.reportTechSaveDeviceIdStashResult(
                    deviceId = deviceIdData,
                    result = AppAnalyticsReporter.TechSaveDeviceIdStashResultResult.OK
                )
            }

            if (it.isFailure) {
                analyticsReporter.reportTechSaveDeviceIdStashResult(
                    deviceId = deviceIdData,
                    result = AppAnalyticsReporter.TechSaveDeviceIdStashResultResult.FAILED
                )
            }
        }
    }

    override suspend fun getAuthorizationUrl(
        uid: Long,
        destinationUri: String,
        tld: String
    ): Result<String> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        // The builder lambda puts the uid, return URL and top-level domain on the request. Any
        // failure comes back as the SDK's Result.
        return passportApi.getAuthorizationUrl {
            setUid(passportUid)
            setReturnUrl(destinationUri)
            setTld(tld)
        }
    }

    /** Signs the account [uid] out of the sign-in SDK. */
    suspend fun logout(uid: Long): Result<Unit> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        return passportApi.logout(passportUid)
    }

    // Maps the bank environment onto the passport one and builds the passport uid
    private fun createUid(uid: Long): Result<PassportUid> = runCatching {
        // `when` is used as an expression here, so it must cover every BankPassportEnvironment
        // value. A new enum value will not compile until it gets a branch. Anything the factory
        // throws becomes a failed Result.
        PassportUid.Factory.from(
            when (environment) {
                BankPassportEnvironment.TESTING -> KPassportEnvironment.TESTING
                BankPassportEnvironment.PRODUCTION -> KPassportEnvironment.PRODUCTION
            },
            uid
        )
    }

    /**
     * Only getUserInfo calls this. getPin and getDeviceIdData repeat the same uid-then-account
     * steps inline.
     */
    private suspend fun passportAccount(
        uid: Long
    ): Result<PassportAccount> {
        val passportUid = createUid(uid).getOrElse { return Result.failure(it) }
        return passportApi.getAccount(passportUid)
    }
}
