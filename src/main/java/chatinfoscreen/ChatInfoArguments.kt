package chatinfoscreen

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The chat info screen's chat. */
@Parcelize
class ChatInfoArguments(val chatId: String) : Parcelable
