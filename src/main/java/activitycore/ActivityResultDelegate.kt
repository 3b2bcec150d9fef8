package activitycore

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.yandex.bricks.Brick

/** Hands the activity's results on to the screens that it shows, and to the brick that asked for each. */
class ActivityResultDelegate(private val activity: FragmentActivity) {
    @Suppress("DEPRECATION")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activity.supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        Brick.deliverActivityResult(requestCode, resultCode, data)
    }
}
