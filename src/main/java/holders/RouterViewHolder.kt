package holders

import android.content.Context
import android.widget.FrameLayout
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router

/** Holds screen views (a BaseView finds its router through its parents) inside a fragment that has [router]. */
class RouterViewHolder(context: Context, private val router: Any) : FrameLayout(context), BaseRouterProvider {
    override fun getRouter(): Router = router as Router
}
