/*
 * Implements InviteToFamilyRepository, creating its AccountToFamilyMapper lazily on first access
 * rather than at construction.
 */
package com.yandex.plus.home.graphql.family

import familyinvite.InviteToFamilyRepository
import familymapper.AccountToFamilyMapper
import z4.b_2

internal class GraphQLInviteToFamilyRepository(
    apolloClient: b_2
) : InviteToFamilyRepository {

    private val mapper = lazy { AccountToFamilyMapper() }
}
