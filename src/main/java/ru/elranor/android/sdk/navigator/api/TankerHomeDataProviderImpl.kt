/*
 * Turns loyalty cards from the user repository and a selected payment into UI models, published
 * through shared flows that replay only their latest value. Loyalty cards load lazily:
 * getLoyaltyCards starts one watcher on the subscriber count, which requests cards when the first
 * collector arrives and cancels the request in flight when the last one leaves. Every card request
 * cancels the previous one through the shared requestJob, so only the newest result is published.
 * onPaymentMethodChanged works out an icon and type for a payment and publishes them separately.
 */
package ru.elranor.android.sdk.navigator.api

import android.content.Context
import com.bumptech.glide.Glide
import java.util.concurrent.CancellationException
import kotlin.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import homedata.LoyaltyCardUi
import homedata.PaymentIcon
import homedata.PaymentMethodUi
import homedata.PaymentType
import homedata.Router
import paymentui.paymentIconRes
import paymentui.paymentIconUrl
import ru.elranor.android.sdk.navigator.data.repository.UserRepository
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.utils.extensions.catchErrors

class TankerHomeDataProviderImpl(
    private val context: Context,
    private val scope: Router,
    walletService: WalletService,
    private val userRepository: UserRepository,
) {

    private var requestJob: Job? = null

    private var subscriptionJob: Job? = null

    /**
     * Replay of one with DROP_OLDEST means tryEmit never fails, and a new collector at once
     * receives the last published value.
     */
    private val paymentMethodFlow = MutableSharedFlow<Result<PaymentMethodUi>>(
        1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val loyaltyCardsFlow = MutableSharedFlow<Result<List<LoyaltyCardUi>>>(
        1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val walletFlow = MutableSharedFlow<Result<List<PaymentMethodUi>>>(
        1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun getLoyaltyCards(): Flow<Result<List<LoyaltyCardUi>>> {
        // Load cards while the flow has subscribers, cancel the request once they are gone
        if (subscriptionJob?.isActive != true) {
            // The isActive check keeps repeated calls from starting a second watcher. With
            // distinctUntilChanged, subscriber counts 0, 1, 2, 1 map to false, true, true, true,
            // so only one request runs.
            subscriptionJob = loyaltyCardsFlow
                .subscriptionCount
                .map { it > 0 }
                .distinctUntilChanged()
                .onEach { isActive ->
                    if (isActive) {
                        requestAddedLoyaltyCards { }
                    } else {
                        requestJob?.cancel()
                    }
                }.launchIn(scope.coroutineScope())
        }

        return loyaltyCardsFlow
    }

    /**
     * The callback runs on success and on any failure except cancellation, so a caller whose
     * request is replaced hears nothing.
     */
    fun requestAddedLoyaltyCards(callback: (Result<List<LoyaltyCardUi>>) -> Unit) {
        requestJob?.cancel()
        requestJob =
            flow {
                val cards = userRepository.getAddedLoyaltyCards()
                emit(cards)
            }.map { cards ->
                cards.mapNotNull {
                    // Cards without an icon URL are dropped, so three cards with one null URL
                    // yield a list of two.
                    it.iconUrl?.let { url -> LoyaltyCardUi(url) }
                }
            }.onEach {
                loyaltyCardsFlow.tryEmit(Result.success(it))
                callback(Result.success(it))
            }.catchErrors { e ->
                if (e !is CancellationException) {
                    val result = Result.failure<List<LoyaltyCardUi>>(e)
                    loyaltyCardsFlow.tryEmit(result)
                    callback(result)
                }
            }.launchIn(scope.coroutineScope())

    }

    /**
     * Reloads the cards and pushes the fresh list to current collectors.
     */
    fun onLoyaltyCardChanged() {
        requestAddedLoyaltyCards { }
    }

    fun onPaymentMethodChanged(
        payment: Payment,
        yandexBankId: String?
    ) {
        scope.coroutineScope().launch(scope.coroutineContext()) {
            val icon = when (val iconUrl = payment.paymentIconUrl) {
                null -> {
                    val iconRes = payment.paymentIconRes
                    // submit().get() blocks the running thread until the bitmap is decoded. This
                    // path is taken only when the payment has no icon URL.
                    val iconBitmap = Glide
                        .with(context)
                        .asBitmap()
                        .load(iconRes)
                        .submit()
                        .get()
                    PaymentIcon.Image(iconBitmap)
                }
                else -> {
                    PaymentIcon.Url(iconUrl)
                }
            }
            // The branches are checked in order, so a payment whose id matches yandexBankId is
            // YandexBank even if it would also pass the SBP or Google Pay checks.
            val type = when {
                payment.id == yandexBankId -> {
                    PaymentType.YandexBank
                }
                payment.isSbp() -> {
                    PaymentType.Sbp
                }
                payment.isGooglePay() -> {
                    PaymentType.GooglePay
                }
                payment.type == "Corporation" -> {
                    PaymentType.Corporation
                }
                else -> {
                    // A payment that matches no branch above must have a mask. A null mask throws
                    // here, and nothing is emitted.
                    PaymentType.Card(payment.getMask()!!)
                }
            }
            paymentMethodFlow.tryEmit(
                Result.success(
                    PaymentMethodUi(icon, type)
                )
            )
        }
    }
}
