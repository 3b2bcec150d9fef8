package di

import android.app.Activity
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.Router
import injection.AboutAppComponentBuilderImpl

/** The messenger activity's component: the activity and its router. */
class ActivityComponentImpl(val activity: Activity) : ActivityComponent {
    val router = Router(activity, this)

    override fun aboutAppComponentBuilder(): Any = AboutAppComponentBuilderImpl(this)

    override fun daggerComponent(): Any = ActivityDaggerComponent(this)
}
