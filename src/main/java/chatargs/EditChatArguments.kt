package chatargs

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The edit chat screen's chat. */
@Parcelize
class EditChatArguments(val chatId: String) : Parcelable
