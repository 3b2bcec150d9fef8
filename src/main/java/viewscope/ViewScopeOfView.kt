package viewscope

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import ru.yandex.mobile.gasstations.R

/** The scope of this view's work on the main thread: cancelled when the view is detached from its window. */
val View.viewScope: CoroutineScope
    get() = (getTag(R.id.bank_sdk_view_scope) as? CoroutineScope)?.takeIf { it.isActive }
        ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope ->
            setTag(R.id.bank_sdk_view_scope, scope)
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit

                override fun onViewDetachedFromWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    scope.cancel()
                }
            })
        }
