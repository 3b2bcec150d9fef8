/*
 * Inflates the reorder-pins layout and exposes its list and save button to the brick, while
 * handling the back button itself through router.back().
 */
package com.yandex.messaging.ui.pin

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.XmlUi
import com.yandex.dsl.views.onClick
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R

class ReorderPinsUi(activity: Activity, private val router: Router) :
    XmlUi<View>(activity, R.layout.msg_b_reorder_pins) {

    val recyclerView: RecyclerView
    val reorderButton: View

    init {
        recyclerView = root.findViewById<RecyclerView>(R.id.reorder_pins_recycler_view).apply {
            // Starts without item animations; the brick sets DefaultItemAnimator on attach,
            // replacing this.
            itemAnimator = null
            setHasFixedSize(true)
        }
        reorderButton = root.findViewById(R.id.reorder_pins_btn)
        root.findViewById<View>(R.id.btn_back).onClick {
            router.back()
        }
    }
}
