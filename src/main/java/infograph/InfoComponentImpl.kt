package infograph

import android.content.Context
import di.AppComponent
import navigation.Router
import ru.yandex.mobile.gasstations.di.component.info.InfoComponent

/** The info screen's graph: the app's graph, the info activity's router and the application context. */
class InfoComponentImpl(
    override val appComponent: AppComponent,
    override val router: Router,
    val context: Context,
) : InfoComponent
