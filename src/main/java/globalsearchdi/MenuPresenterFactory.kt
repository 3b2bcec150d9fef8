/*
 * Builds a popup menu for each search row with a single info item. The item routes a private chat
 * to contact info and any other chat to chat info.
 */
package globalsearchdi

import android.view.ViewGroup
import android.widget.PopupMenu
import chatinfoscreen.ChatInfoArguments
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.PrivateChatRequest
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import contactinfo.ContactInfoArgs
import ru.yandex.mobile.gasstations.R

/** The menu of a global search row: it opens the info of the row's user or chat. */
class MenuPresenterFactory(private val router: Router) {

    /**
     * Each call makes a new presenter that anchors its popups to the given row.
     */
    fun get(itemView: ViewGroup) = MenuPresenter(itemView)

    inner class MenuPresenter(private val itemView: ViewGroup) {
        fun show(request: ChatRequest) {
            PopupMenu(itemView.context, itemView).apply {
                menu.add(R.string.messenger_global_search_menu_info).setOnMenuItemClickListener {
                    // A private chat opens the other user's contact card, tagged as coming from
                    // global search. Any other request opens chat info by the request's id.
                    if (request is PrivateChatRequest) router.openContactInfo(ContactInfoArgs(MetricaEvent.GlobalSearch, null, request.userId))
                    else router.openChatInfo(ChatInfoArguments(request.id()))
                    // Returning true marks the click as handled.
                    true
                }
            }.show()
        }
    }
}
