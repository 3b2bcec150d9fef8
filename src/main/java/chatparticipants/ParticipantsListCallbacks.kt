package chatparticipants

import com.yandex.messaging.internal.entities.BusinessItem

/** What a participants list tells of taps on its rows, and of being shown and hidden. */
interface ParticipantsListCallbacks {
    fun onItemSelected(item: BusinessItem)

    fun onItemClick(item: BusinessItem)

    fun onAttach()

    fun onDetach()
}
