package com.yandex.plus.pay.ui.internal.di

import androidx.fragment.app.activityViewModels
import com.yandex.plus.pay.ui.internal.di.PaymentScreensComponentHolder
import cy0.PaymentScreensComponentHolderFactory
import ew0.BaseTarifficatorFragment
import y51.KoinOwner

/**
 * Scoped to the activity, so fragments in it share one holder. The factory is only used when no
 * holder exists yet. It throws IllegalStateException if the activity is not a KoinOwner.
 */
internal fun BaseTarifficatorFragment.sharedScreensComponent(): Lazy<PaymentScreensComponentHolder> = activityViewModels(
    factoryProducer = {
        val activity = requireActivity()
        check(activity is KoinOwner) { "KoinApplication has not been started" }
        val koinApplication = activity.getKoin()
        PaymentScreensComponentHolderFactory(koinApplication, paymentScreensDependencies())
    }
)
