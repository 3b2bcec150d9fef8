/*
 * Lists a loading placeholder until setData replaces it with an info item followed by optional
 * balance rows. Init maps view type numbers to holder factories, attaches one adapter built from
 * them, turns off item animation and adds a divider between rows. The info holder's price click is
 * forwarded to onPricesClick, which is read at click time, so it can be assigned after
 * construction.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post

import recycler.AddressListAdapter
import recycler.ListItem
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import orderitems.BalanceItem
import orderitems.OrderPostInfoItem
import orderitems.PreloadItem
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.OrderPostInfoViewHolder
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import viewholders.BalanceViewHolder
import viewholders.PreloadViewHolder
import viewholders.SplitBalanceViewHolder

class OrderPostPreloadView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val adapter: AddressListAdapter

    var onPricesClick: () -> Unit = {}

    init {
        val layoutInflater = LayoutInflater.from(context)
        // View type -> holder factory
        val pair1 = 41 to PreloadViewHolder.Factory(layoutInflater)
        // setData passes 43 and 70 to BalanceItem, matching the numbers given to the balance and
        // split-balance factories here.
        val pair2 = 43 to BalanceViewHolder.Factory(layoutInflater)
        val pair3 = 42 to OrderPostInfoViewHolder.OrderPostInfoFactory(layoutInflater) {
            onPricesClick()
        }
        val pair4 = 70 to SplitBalanceViewHolder.Factory(layoutInflater)

        val entries = mapOf(pair1, pair2, pair3, pair4)

        adapter = AddressListAdapter(entries)
        clipToPadding = false
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
        itemAnimator = null
        // Until setData runs, the list holds only this placeholder item.
        adapter.setItems(listOf(PreloadItem()))
        val drawable = ColorResolver.getDrawable(context, R.drawable.tanker_divider_vertical_24)
        addItemDecoration(DividerItemDecoration(drawable))
    }

    fun setData(info: Info) {
        // The info item always comes first; a null balance or splitBalance skips its row, so the
        // list holds one to three items.
        val data = mutableListOf<ListItem>(OrderPostInfoItem(info.showPricesInfo))
        info.balance?.let { balance ->
            data.add(BalanceItem(balance, info.currencySymbol, 500, 43))
        }
        info.splitBalance?.let { balance ->
            data.add(BalanceItem(balance, info.currencySymbol, 700, 70))
        }
        adapter.setItems(data)
    }

    data class Info(
        val balance: Double?,
        val splitBalance: Double?,
        val showPricesInfo: Boolean,
        val currencySymbol: String?
    )

}
