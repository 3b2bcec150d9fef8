/*
 * Follows the pager for the stadium indicator: on each page selection it stores that page's
 * position as the adapter's selected one, then tells the adapter its data changed.
 */
package transferbuttons

import androidx.viewpager2.widget.ViewPager2
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonsIndicator

/** Marks the dot of the page the pager shows. */
internal class IndicatorHelper(private val indicator: StadiumButtonsIndicator) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        indicator.adapter.selectedPosition = position
        indicator.adapter.notifyDataSetChanged()
    }
}
