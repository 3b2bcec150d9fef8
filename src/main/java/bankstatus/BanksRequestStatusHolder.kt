package bankstatus

import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import resource.Resource

/** Holds the banks a screen of version 2's transfer lists, each with where its check of the receiver stands. */
internal interface BanksRequestStatusHolder {
    fun getBanks(): Resource<List<TransferListItemData.BankWithAction>>
    fun setBanks(banks: Resource<List<TransferListItemData.BankWithAction>>)
}
