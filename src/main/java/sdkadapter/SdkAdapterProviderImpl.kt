package sdkadapter

import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.adapter.internal.PlusPaySdkAdapterImpl
import com.yandex.plus.pay.ui.core.PlusPayUI
import pluspay.PlusPaySdkAdapterProvider

/** The home SDK's pay adapter over the pay SDK of [getPlusPay] and the pay UI SDK of [getPlusPayUI], made once on first ask. */
class SdkAdapterProviderImpl(
    private val getPlusPay: () -> PlusPay,
    internal val getPlusPayUI: suspend () -> PlusPayUI,
) : PlusPaySdkAdapterProvider {
    private val adapter by lazy { PlusPaySdkAdapterImpl(getPlusPay, getPlusPayUI, PlusDispatchersProvider()) }

    override fun getAdapter(): PlusPaySdkAdapter = adapter
}
