/*
 * Resolves a client token for a master account by trying, in order, the DAO store, a legacy
 * "token" table and a network exchange of the master token. run picks the credentials and hands
 * off to getClientToken, which stops at the first source that succeeds. A legacy hit is copied
 * into the DAO and deleted from the legacy table. A network success is saved through
 * databaseHelper, reported, and may schedule a push subscription behind a flag. A network
 * InvalidTokenException drops the account's master token.
 */
package com.yandex.passport.internal.usecase

import collections.ParamsMap
import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsEventTypes.AnalyticsEvents
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.dao.ClientTokenDao
import com.yandex.passport.internal.database.DatabaseHelper
import com.yandex.passport.internal.database.LegacyDatabaseHelper
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.backend.requests.GetClientTokenByMasterTokenRequest
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.push.PushSubscriptionScheduler
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.report.reporters.DropPlace
import domain.SuspendUseCase
import logging.logFriendly

internal class GetClientTokenUseCase internal constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val properties: PassportProperties,
    private val clientTokenDao: ClientTokenDao,
    private val legacyDatabaseHelper: LegacyDatabaseHelper,
    private val accountsUpdater: AccountsUpdater,
    private val eventReporter: EventReporter,
    private val getClientTokenByMasterTokenRequest: GetClientTokenByMasterTokenRequest,
    private val databaseHelper: DatabaseHelper,
    private val pushSubscriptionScheduler: PushSubscriptionScheduler,
    private val flagRepository: FlagRepository,
    private val tokenActionReporter: AuthReporter,
) : SuspendUseCase<GetClientTokenUseCase.Params, ClientToken>(coroutineDispatchers.io) {

    override suspend fun run(params: Params): Result<ClientToken> {
        val masterAccount = params.masterAccount
        // Explicit credentials win over the ones configured for the account's environment. If both
        // are null, run throws PassportCredentialsNotFoundException instead of returning a failed
        // Result.
        val clientCredentials = params.clientCredentials
            ?: properties.getClientCredentials(masterAccount.uid.environment)

        ?: throw PassportCredentialsNotFoundException(masterAccount.uid.environment)

        return getClientToken(masterAccount, clientCredentials, properties)
    }

    suspend fun getClientToken(
        masterAccount: MasterAccount,
        clientCredentials: ClientCredentials,
        properties: PassportProperties,
    ): Result<ClientToken> {

        // A null from the DAO becomes InvalidTokenException, so a missing token and a read error
        // both lead to the legacy lookup.
        var response = runCatching {
            clientTokenDao.getToken(masterAccount.uid, clientCredentials.clientId)
                ?: throw InvalidTokenException()
        }

        // The legacy table is consulted only when the DAO step failed. Its own
        // InvalidTokenException means no legacy row was found.
        if (response.isFailure) {
            response = runCatching {
                getClientTokenFromDatabase(masterAccount, clientCredentials)
            }
        }

        if (response.isSuccess) {
            return response
        }

        // Earlier failures are discarded here. The network Result is unwrapped and rewrapped, so a
        // failure from getNewToken comes back carrying the same exception.
        response = runCatching {
            getNewToken(masterAccount, clientCredentials, properties).getOrThrow()
        }

        return response
    }

    @Throws(InvalidTokenException::class)
    fun getClientTokenFromDatabase(
        masterAccount: MasterAccount,
        clientCredentials: ClientCredentials,
    ): ClientToken {
        val accountName = masterAccount.accountName
        val decryptedClientId = clientCredentials.clientId

        logFriendly("getClientToken: accountName=$accountName decryptedClientId=$decryptedClientId")

        // Without a legacy token table, dbToken stays null and the method ends by throwing
        // InvalidTokenException.
        val dbToken = if (legacyDatabaseHelper.hasTokenTable()) {
            legacyDatabaseHelper.readableDatabase.query(
                "token",
                LegacyDatabaseHelper.TOKEN_COLUMNS,
                "login = ? AND clientId = ?",
                arrayOf(accountName, decryptedClientId),
                null,
                null,
                null,
            ).use { cursor ->

                if (!cursor.moveToNext()) {
                    logFriendly("getClientToken: no token")
                    return@use null
                }
                // Only the first matching row is read. A missing "token" column throws from
                // getColumnIndexOrThrow, and the caller's runCatching turns that into a failure.
                val value = cursor.getString(cursor.getColumnIndexOrThrow("token"))
                ClientToken(value, decryptedClientId).also {
                    logFriendly("getClientToken: got token")
                }
            }
        } else {
            null
        }

        // The token is written to the DAO before the legacy row is deleted. If putToken throws,
        // the legacy copy is still there for the next attempt.
        if (dbToken != null) {
            clientTokenDao.putToken(masterAccount.uid, dbToken)
            legacyDatabaseHelper.deleteToken(dbToken.value)
            eventReporter.analyticsSink.report(AnalyticsEvents.LEGACY_CLIENT_TOKEN_MIGRATED, ParamsMap())
        }

        return dbToken ?: throw InvalidTokenException()
    }

    suspend fun getNewToken(
        masterAccount: MasterAccount,
        clientCredentials: ClientCredentials,
        properties: PassportProperties,
    ): Result<ClientToken> {
        val param = GetClientTokenByMasterTokenRequest.Params(
            masterAccount.uid.environment,
            masterAccount.masterToken,
            clientCredentials,
            properties.applicationPackageName,
            properties.applicationVersion,
        )
        val result = getClientTokenByMasterTokenRequest.execute(param)

        if (result.isSuccess) {
            val token = result.getOrThrow()
            // The numeric uid is passed to the reporter as a string.
            tokenActionReporter.reportClientTokenSuccess(masterAccount.uid.value.toString())
            databaseHelper.putClientToken(masterAccount.uid, token)
            // Push subscription is scheduled only for freshly fetched tokens, not for cached or
            // migrated ones, and only while the flag is on.
            if (flagRepository.get(Flags.SUBSCRIBE_PUSH_ON_CLIENT_TOKEN)) {
                pushSubscriptionScheduler.scheduleSubscription()
            }
        }

        // Every failure is reported, and a missing message is reported as the text "null". Only
        // InvalidTokenException also drops the master token; other errors such as network faults
        // leave the account untouched.
        result.exceptionOrNull()?.let { e ->
            tokenActionReporter.reportClientTokenFailure(e.message.toString(), masterAccount.uid.value.toString())
            if (e is InvalidTokenException) {
                accountsUpdater.dropMasterToken(masterAccount, DropPlace.GET_CLIENT_TOKEN)
            }
        }

        return result
    }

    /**
     * A null clientCredentials makes run fall back to the credentials configured for the account's
     * environment.
     */
    data class Params(
        val masterAccount: MasterAccount,
        val clientCredentials: ClientCredentials? = null,
    )
}
