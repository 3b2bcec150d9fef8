package dashboard

import android.util.TypedValue
import com.google.android.material.appbar.AppBarLayout
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsDashboardFragment

/**
 * Follows the savings dashboard's app bar as it collapses: with less than [balanceThreshold] of the bar left the balance
 * takes [collapsedTextSize], and with less than [descriptionThreshold] left the description under it fades out.
 */
internal class AppBarOffsetListener(
    private val fragment: SavingsDashboardFragment,
    private val balanceThreshold: Int,
    private val descriptionThreshold: Int,
    private val collapsedTextSize: Float,
) : AppBarLayout.OnOffsetChangedListener {

    private var expandedTextSize = 0f

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val balance = fragment.binding.savingsBalanceView
        if (expandedTextSize == 0f) expandedTextSize = balance.textSize
        val left = appBarLayout.totalScrollRange + verticalOffset
        balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (left < balanceThreshold) collapsedTextSize else expandedTextSize)
        fragment.binding.savingsDescription.alpha = if (left < descriptionThreshold) 0f else 1f
    }
}
