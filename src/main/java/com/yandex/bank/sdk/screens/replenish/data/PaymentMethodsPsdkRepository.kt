/*
 * Builds the payment method list from a payment kit instead of the network API. The kit's
 * paymentMethods call runs on the IO dispatcher. Each returned method becomes a PaymentMethod.Item
 * with a display name and an icon chosen by the icon provider. An init block runs in the view
 * scope and clears the kit's cached instance whenever the observed uid becomes null.
 */
package com.yandex.bank.sdk.screens.replenish.data

import auth.AuthRepository
import drawables.ContextDrawables
import icons.PaymentMethodIconProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import paymentkit.PaymentKit
import payments.PaymentMethod
import payments.PaymentMethods
import providers.PaymentKitProvider
import repositories.PaymentMethodsRepository
import ru.yandex.mobile.gasstations.R
import scopes.ViewScopeHolder

internal class PaymentMethodsPsdkRepository(
    private val paymentSdkKit: PaymentKitProvider<PaymentKit>,
    private val paymentMethodIconProvider: PaymentMethodIconProvider,
    private val authRepository: AuthRepository,
    viewScopeHolder: ViewScopeHolder
) : PaymentMethodsRepository {

    init {
        // Collection lasts as long as the view scope; a non-null uid does nothing, and only a null
        // uid clears cachedKit.
        viewScopeHolder.scopes.launch {
            authRepository.observeUid().collect { uid ->
                if (uid == null) {
                    paymentSdkKit.cachedKit = null
                }
            }
        }
    }

    override suspend fun getPaymentMethods(): Result<PaymentMethods> {
        // A thrown exception from get() or paymentMethods() is logged and becomes null here, while
        // a returned failure is kept for the when below.
        val optionsRequest = withContext(Dispatchers.IO) {
            runCatching { paymentSdkKit.get().paymentMethods() }
                .onFailure { Logger.e(it) }
                .getOrNull()
        }
        return when {
            optionsRequest != null && optionsRequest.isSuccess -> {
                val options = optionsRequest.getOrThrow()
                val methods = options.map { method ->
                    val name = "${method.paymentSystem()} •••• ${method.pan().takeLast(4)}"
                    // requireNotNull throws if the generic card drawable cannot be loaded; nothing
                    // here catches it, so it escapes getPaymentMethods.
                    val genericIcon = requireNotNull(
                        ContextDrawables.getDrawable(
                            paymentMethodIconProvider.context,
                            R.drawable.bank_sdk_ic_generic_card
                        )
                    )
                    // Methods with a custom icon use iconFor and the rest use fallbackIcon; each
                    // gets variants for true and false, with the generic drawable as the third
                    // argument.
                    val iconModel = if (paymentMethodIconProvider.provider.hasCustomIcon(method.methodId())) {
                        paymentMethodIconProvider.buildIcon(
                            paymentMethodIconProvider.provider.iconFor(paymentMethodIconProvider.context, method, true),
                            paymentMethodIconProvider.provider.iconFor(paymentMethodIconProvider.context, method, false),
                            genericIcon
                        )
                    } else {
                        paymentMethodIconProvider.buildIcon(
                            paymentMethodIconProvider.provider.fallbackIcon(paymentMethodIconProvider.context, method, true),
                            paymentMethodIconProvider.provider.fallbackIcon(paymentMethodIconProvider.context, method, false),
                            genericIcon
                        )
                    }
                    PaymentMethod.Item(
                        name = name,
                        availableServices = null,
                        icon = iconModel,
                        id = method.methodId(),
                        externalId = method.getId(),
                        paymentSystem = method.paymentSystem(),
                        pan = method.pan()
                    )
                }
                // The second list is always empty for this source.
                Result.success(
                    PaymentMethods(methods, emptyList())
                )
            }

            // The !! relies on a failed Result always carrying an exception.
            optionsRequest != null && optionsRequest.isFailure -> {
                Result.failure(optionsRequest.exceptionOrNull()!!)
            }

            else -> Result.failure(IllegalStateException("PaymentKit result is null"))
        }
    }
}
