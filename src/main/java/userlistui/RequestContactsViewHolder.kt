package userlistui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.contacts.PermissionState

/** The user list's row that asks for the phone's contacts; a tap goes to [onClick]. */
class RequestContactsViewHolder(itemView: View, onClick: () -> Unit) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener { onClick() }
    }

    /** Shown only while the contacts are not granted. */
    fun bind(permissionState: PermissionState, payload: Any?) {
        itemView.visibility = if (permissionState == PermissionState.Granted) View.GONE else View.VISIBLE
    }
}
