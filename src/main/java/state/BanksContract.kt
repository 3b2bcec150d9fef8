package state

import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import resource.Resource

/** Holds the banks a screen lists, each with where its check of the receiver stands. */
internal interface BanksContract {
    fun getBanksState(): Resource<List<ListContentData.Bank>>
    fun setBanksState(state: Resource<List<ListContentData.Bank>>)
}
