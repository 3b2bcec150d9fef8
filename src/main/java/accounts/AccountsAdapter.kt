/*
 * Shows a fixed list of account limits, using the same row layout for every item and filling its
 * title and sum on bind.
 */
package accounts

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import format.formatWithCurrency
import ru.elranor.android.sdk.navigator.models.data.TaximeterAccountInfo
import ru.yandex.mobile.gasstations.R

/** The limits of a corporate (taxi) account: each row its period (day, month) and what is spent of its limit. */
class AccountsAdapter(private val accounts: List<TaximeterAccountInfo>) : RecyclerView.Adapter<AccountsAdapter.Holder>() {

    class Holder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tanker_item_taxi_account, parent, false))

    /**
     * The list is fixed at construction, and nothing here notifies the adapter of changes.
     */
    override fun getItemCount() = accounts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = accounts[position]
        val context = holder.itemView.context
        // A type of 0 names no string resource, so the title is cleared instead of being looked
        // up.
        holder.itemView.findViewById<TextView>(R.id.titleTv).text = if (account.type != 0) context.getString(account.type) else null
        // Both sums carry the account's currency symbol. A missing limit is formatted as 0.0, so
        // an account with no limit shows its spent sum against a zero limit.
        holder.itemView.findViewById<TextView>(R.id.sumTv).text = context.getString(
            R.string.tanker_limit_spent,
            account.current.formatWithCurrency(account.currencySymbol),
            (account.limit ?: 0.0).formatWithCurrency(account.currencySymbol),
        )
    }
}
