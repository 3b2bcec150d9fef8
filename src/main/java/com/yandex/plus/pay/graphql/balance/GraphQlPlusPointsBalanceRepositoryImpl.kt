/*
 * Fetches the signed-in user's points balance with a GraphQL balance query and keeps the latest
 * result in a state flow that callers observe. Each update() reads the puid from the current
 * account state, builds a location input, runs the query, checks it for query errors and then
 * publishes the balance. clear() sets the stored value back to null, which is also its value
 * before the first successful update. A failing update leaves the previous balance in place,
 * because the state changes only after every check passes.
 */
package com.yandex.plus.pay.graphql.balance

import a5.i_2
import com.yandex.plus.core.account.UserState
import auth.getPuid
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.graphql.BalanceQuery
import com.yandex.plus.core.graphql.exception.GraphQLCancellationException
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.executeQuery
import errors.assertQueryErrors
import geo.GeoLocationInputFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.stringify
import mapper.BalanceMapper
import model.PlusPointsBalance
import repository.PlusPointsBalanceRepository
import z4.b_2
import java.math.BigDecimal

class GraphQlPlusPointsBalanceRepositoryImpl(
    private val apolloClient: b_2,
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val accountStateFlow: StateFlow<UserState>,
) : PlusPointsBalanceRepository {
    private val balanceMapper = BalanceMapper()
    private val balanceState = MutableStateFlow<PlusPointsBalance?>(null)
    /**
     * Callers get only this read-only view, so writes to the balance happen only inside this
     * class.
     */
    private val balanceFlow: StateFlow<PlusPointsBalance?> = balanceState.asStateFlow()

    override suspend fun update(): Unit {
        // With no puid the call throws before any query runs.
        val puid = getPuid(accountStateFlow.value)
            ?: throw GraphQLCancellationException("User is not authorized!", null)
        val location = geoLocationInputFactory.create()
        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "GraphQlPlusPointsBalanceRepositoryImpl.update() puid=$puid, location=${location?.let(::stringify)}",
        )

        val response = apolloClient.executeQuery(
            BalanceQuery(
                userId = puid.toString(),
                location = i_2.c.b(location),
            ),
        )

        // Query errors are checked before the payload is read, so an error response never reaches
        // the balance state.
        assertQueryErrors(response)
        PlusSdkLogger.verbose(
            tag = PlusLogTag.SDK,
            message = "update() response=$response",
        )

        // A missing data object, a null link in the chain or an empty loyalty list all end in the
        // same parse exception.
        val loyaltyInfo = response.b?.plus?.loyaltyInfo?.firstOrNull()
            ?: throw GraphQLParseException("Balance response data is null")

        // The balance takes the amount and the currency of the first loyalty entry.
        balanceState.update {
            PlusPointsBalance(
                BigDecimal.valueOf(loyaltyInfo.amount),
                loyaltyInfo.currency.rawValue
            )
        }
    }

    override fun getBalanceFlow(): StateFlow<PlusPointsBalance?> {
        return balanceFlow
    }

    override fun clear(): Unit {
        balanceState.value = null
    }
}
