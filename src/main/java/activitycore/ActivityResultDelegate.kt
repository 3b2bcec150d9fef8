package activitycore

import android.content.Intent
import androidx.fragment.app.FragmentActivity

/** Hands the activity's results on to the screens that it shows. */
class ActivityResultDelegate(private val activity: FragmentActivity) {
    @Suppress("DEPRECATION")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activity.supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
