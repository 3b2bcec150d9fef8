package pluspay

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter

/** Gives the pay SDK's adapter that the home SDK buys and reads offers through. */
fun interface PlusPaySdkAdapterProvider {
    fun getAdapter(): PlusPaySdkAdapter
}
