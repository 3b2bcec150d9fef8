// Stand-in for the social sign-in brick that the messenger's debug panel shows by default. Sign-in
// services are not rebuilt here: this brick only says that social sign-in is not available.
package factories

import android.content.Context
import android.view.View
import android.widget.TextView
import com.yandex.bricks.Brick

object BrickSocialLoginFactory {
    fun create(context: Context): Brick = object : Brick() {
        private val view = TextView(context).apply { text = "Social sign-in is not available here" }

        override fun getView(): View = view
    }
}
