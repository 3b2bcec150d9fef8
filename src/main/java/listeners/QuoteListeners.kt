package listeners

import android.graphics.drawable.Drawable
import com.yandex.messaging.input.quote.QuoteViewModel
import display.DisplayUserObservable
import displaychat.ChatItemView

/** Puts the quoted message's author's name in the quote's title. */
class AuthorAvatarListener(private val viewModel: QuoteViewModel) : DisplayUserObservable.Listener {
    override fun onUserDataChanged(name: String) = viewModel.setAuthorName(name)
}

/** Shows several forwarded messages as their chat's name over their count. */
class ForwardedMessagesListener(private val viewModel: QuoteViewModel, private val subtitle: String) : ChatItemView {
    override fun setNameAndAvatar(name: String, avatar: Drawable) =
        viewModel.showPreview(QuoteViewModel.Preview(name, subtitle), true)
}
