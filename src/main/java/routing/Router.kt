package routing

import android.view.View
import ru.yandex.mobile.gasstations.R

/** What a view shows, for analytics: the kind of thing ([name]) and its id, kept on the view. */
class Router(val name: String, val id: String) {
    companion object {
        fun attach(view: View, router: Router) = view.setTag(R.id.analytics_route_tag, router)
    }
}
