package contract

import adapters.DelegateViewHolder
import android.net.Uri
import android.view.View
import com.yandex.bank.core.utils.text.Text
import databinding.BankSdkItemAboutBinding
import entities.AboutItem
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel

/** What the About screen holds: its rows, the version line and the image. */
data class AboutViewState(val items: List<AboutItem>, val version: String, val icon: Int)

/** What the About screen shows. */
data class AboutViewAction(val items: List<AboutItem>, val imageModel: ImageModel, val versionName: Text?)

/** A message for the About screen to show, or a page for it to open. */
open class AboutViewCommand(val text: Text?) : SideEffect {
    class OpenUri(val uri: Uri) : AboutViewCommand(null)
}

object AboutViewStateMapper : StateMapper<AboutViewState, AboutViewAction> {
    override fun mapToViewState(state: AboutViewState) = AboutViewAction(
        items = state.items,
        imageModel = ImageModel.Resource(state.icon),
        versionName = Text.constant(state.version)
    )
}

/** Hands the row's current item to [onClick]. */
class AboutItemClickListener(
    private val onClick: (AboutItem) -> Unit,
    private val holder: DelegateViewHolder<AboutItem, BankSdkItemAboutBinding>
) : View.OnClickListener {
    override fun onClick(view: View) = onClick(holder.item)
}
