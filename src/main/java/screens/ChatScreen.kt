package screens

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.messaging.ChatRequest
import ru.yandex.mobile.gasstations.view.chat.ChatFragment

/** The messenger chat [chatRequest] in the app's chat screen, titled [title]. */
fun ChatScreen(chatRequest: ChatRequest, title: String) = FragmentScreen("ChatScreen") {
    ChatFragment().apply {
        arguments = bundleOf(ChatFragment.KEY_TITLE to title, ChatFragment.KEY_CHAT_REQUEST to chatRequest)
    }
}
