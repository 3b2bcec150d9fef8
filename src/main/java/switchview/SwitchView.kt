package switchview

import android.content.Context
import androidx.appcompat.widget.SwitchCompat

/** A switch styled by the theme attribute [defStyleAttr]. */
open class SwitchView(context: Context, defStyleAttr: Int) : SwitchCompat(context, null, defStyleAttr)
