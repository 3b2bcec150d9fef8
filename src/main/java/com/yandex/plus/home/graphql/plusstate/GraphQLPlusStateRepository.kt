/*
 * Resolves the current PlusState for whatever user the account state flow holds at call time.
 * Unauthorized users get a fixed, lazily built state from PlusStateMapper with no request;
 * authorized users trigger a PlusStateQuery keyed by user id and a fresh geo-location input.
 * Balances and subscription status from the response are mapped into the core PlusState types.
 */
package com.yandex.plus.home.graphql.plusstate

import a5.i_2
import com.yandex.plus.core.account.UserState
import balance.BitmapUtils
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.core.graphql.PlusStateQuery
import com.yandex.plus.core.graphql.exception.GraphQLException
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.executeQuery
import geolocation.GeoLocationInputFactory
import l41.s_2
import plusstate.PlusStateRepository
import type.PLUS_SUBSCRIPTION_STATUS
import z4.b_2

internal class GraphQLPlusStateRepository(
    private val apolloClient: b_2,
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val accountStateFlow: s_2<UserState>
) : PlusStateRepository {

    /**
     * Built on first use; the BitmapUtils instance passed in becomes the mapper's balanceMapper.
     */
    private val plusStateMapper = lazy { PlusStateMapper(BitmapUtils()) }

    @Throws(GraphQLException::class)
    override suspend fun getPlusState(): PlusState? {
        // The flow value is read once into a local, so the branch taken cannot change partway
        // through the call.
        val account = accountStateFlow.value
        PlusSdkLogger.debug(PlusLogTag.SDK, "getPlusState() account=$account")
        return when (account) {
            is UserState.Unauthorized -> {
                // Every unauthorized call returns the same instance, because both the mapper and
                // its state are lazy.
                plusStateMapper.value.unauthorizedUserPlusState.value
                    .also { plusState ->
                        PlusSdkLogger.debug(PlusLogTag.SDK, "getStateForUnauthorizedUser() plusState=$plusState")
                    }
            }

            is UserState.Authorized -> {
                requestStateForAuthorizedUser(account)
            }
        }
    }

    suspend fun requestStateForAuthorizedUser(
        account: UserState.Authorized
    ): PlusState? {
        // A new location input is created for each request rather than reused.
        val locationInput = geoLocationInputFactory.create()

        PlusSdkLogger.debug(PlusLogTag.SDK, "requestStateForAuthorizedUser() locationInput=$locationInput")

        val response = apolloClient.executeQuery(
            PlusStateQuery(
                uid = i_2.b(account.userId.toString()),
                locationInput = i_2.b(locationInput)
            )
        )
        PlusSdkLogger.verbose(PlusLogTag.SDK, "requestStateForAuthorizedUser() response=$response")

        // Missing response data is thrown as a parse failure, whereas data without a plusState
        // yields null.
        val stateFragment = response.b
            ?: throw GraphQLParseException("plus state response data is null")

        // No plus state in the response means no state for the user
        return stateFragment.plusState?.let { plusState ->
            val balances = plusState.balances.map { loyaltyInfo ->
                Balance(loyaltyInfo.amount, loyaltyInfo.currency.rawValue)
            }
            // UNKNOWN__ maps to Subscription.UNKNOWN; because this when is exhaustive, a new enum
            // constant will not compile until it is mapped here.
            val subscription = when (plusState.subscriptionStatus) {
                PLUS_SUBSCRIPTION_STATUS.NOT_AUTHORIZED -> Subscription.NOT_AUTHORIZED
                PLUS_SUBSCRIPTION_STATUS.NO_PLUS -> Subscription.NO_PLUS
                PLUS_SUBSCRIPTION_STATUS.PLUS -> Subscription.PLUS
                PLUS_SUBSCRIPTION_STATUS.FROZEN -> Subscription.FROZEN
                PLUS_SUBSCRIPTION_STATUS.UNKNOWN__ -> Subscription.UNKNOWN
            }
            // The third argument is always 0 here, the same as in the unauthorized state.
            PlusState(balances, subscription, 0)
        }
    }
}
