/*
 * A list row holding the button that starts creating a chat with colleagues, reporting a metrica
 * event when tapped.
 */
package com.yandex.messaging.ui.chatlist.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.onClick
import com.yandex.messaging.metrica.MetricaEvent
import ru.yandex.mobile.gasstations.R

class WriteToColleaguesBanner(
    view: View,
    private val openChatCreate: (MetricaEvent) -> Unit,
) : RecyclerView.ViewHolder(view) {

    init {
        // Wired once at creation because the banner has no data to bind.
        itemView.findViewById<View>(R.id.write_to_colleagues_btn).onClick {
            openChatCreate(MetricaEvent.WriteToColleaguesBanner)
        }
    }
}
