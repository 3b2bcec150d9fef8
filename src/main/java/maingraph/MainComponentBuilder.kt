package maingraph

import androidx.fragment.app.FragmentActivity
import di.AppComponent
import ru.yandex.mobile.gasstations.view.main.MainRouter

/** What the main screen's graph is built from: the app's graph, the screen, its router and its start link. */
class MainComponentBuilder {
    var dependencies: AppComponent? = null
    var router: MainRouter? = null
    var activity: FragmentActivity? = null
    var url: String? = null
}
