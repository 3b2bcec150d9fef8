package refuelleraccount

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import ru.yandex.mobile.gasstations.R

/** Pull-to-refresh of the fragment's list works only while its app bar is fully shown. */
class AppBarOffsetListener(private val fragment: Fragment) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isEnabled = verticalOffset == 0
    }
}
