/*
 * Koin definition that builds IdempotencyTokenManager from the scope's UserIdentityProvider,
 * providing the concrete class itself rather than an Impl type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flowcontext.IdempotencyTokenManager
import identity.UserIdentityProvider
import org.koin.core.definition.Definition

internal val IdempotencyTokenManagerDefinition: Definition<IdempotencyTokenManager> = {
    IdempotencyTokenManager(
        get<UserIdentityProvider>(),
    )
}
