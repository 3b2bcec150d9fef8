package viewscope

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.yandex.mobile.gasstations.R
import viewext.createViewScope

/** The scope of this view's work on the main thread: its work is cancelled when the view is detached from its window. */
val View.viewScope: CoroutineScope
    get() = (getTag(R.id.bank_sdk_view_scope) as? CoroutineScope)
        ?: createViewScope(Dispatchers.Main.immediate).also { setTag(R.id.bank_sdk_view_scope, it) }
