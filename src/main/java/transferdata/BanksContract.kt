package transferdata

import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import resource.Resource

/** Holds a bank list whose banks' checks change it, as one property. */
internal interface BanksContract : state.BanksContract {
    var banks: Resource<List<ListContentData.Bank>>

    override fun getBanksState() = banks

    override fun setBanksState(state: Resource<List<ListContentData.Bank>>) {
        banks = state
    }
}
