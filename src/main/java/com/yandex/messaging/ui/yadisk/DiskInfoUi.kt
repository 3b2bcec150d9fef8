/*
 * Inflates the disk info layout and looks up its views once at construction, so the brick can set
 * text, progress and visibility on them directly. The activity, router and size formatter are held
 * here so the brick can reach them inside its ui.run block.
 */
package com.yandex.messaging.ui.yadisk

import android.app.Activity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.yandex.dsl.views.XmlUi
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.views.AnimatedProgressView
import formatting.YaDiskSizeFormatter
import ru.yandex.mobile.gasstations.R

class DiskInfoUi(
    val activity: Activity,
    val router: Router,
    val yaDiskSizeFormatter: YaDiskSizeFormatter
) : XmlUi<ConstraintLayout>(activity, R.layout.msg_b_disk_info) {
    val availableSpaceText = findViewById<TextView>(R.id.disk_info_available_space)
    val progressView = findViewById<AnimatedProgressView>(R.id.disk_info_available_space_progress)
    val controlButton = findViewById<TextView>(R.id.disk_info_control_button)
    val loadingLabel = findViewById<TextView>(R.id.disk_info_loading_label)
    val readyStateGroup = findViewById<Group>(R.id.ready_state_group)

    enum class State {
        Loading, Ready
    }
}
