package holders

import android.view.LayoutInflater
import android.view.ViewGroup
import listitems.PlusItem
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.view.views.plus.enable.PlusEnableView

/** The wallet's plus row: the switch that turns paying with plus points on and off on the server. */
internal class GasCardViewHolder(private val view: PlusEnableView) : BaseViewHolder<PlusItem>(view) {

    override fun bind(model: PlusItem) {
        view.viewModel.lastResponse = model.plusResponse
        view.viewModel.publishResponse(model.plusResponse)
    }

    class Factory(inflater: LayoutInflater, private val walletService: WalletService) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) = GasCardViewHolder(PlusEnableView(parent.context, walletService))
    }
}
