package scroll

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

/**
 * Scrolls the side menu's list by [scroll] once the menu has been laid out, then stops listening.
 */
class ScrollRunnable(private val view: View, private val scroll: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view.height == 0) return
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.findViewById<RecyclerView>(R.id.sideMenuRv)?.scrollBy(0, scroll)
    }
}
