package menu

import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A menu of actions on an item, as a dialog shows it. */
class MenuModel {
    /** An entry: its icon and title, and what a tap on it does. */
    class MenuAction(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int, val action: () -> Unit)

    /** How the menu's title is cut when it is too long. */
    class MenuTitle(val ellipsize: TextUtils.TruncateAt) {
        companion object {
            val Short = MenuTitle(TextUtils.TruncateAt.END)
        }
    }
}
