package routing

import android.app.Activity
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen

/** Brings [activity]'s screen back to the front. */
fun ActivityCommand(activity: Activity) = ActivityScreen {
    Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
}
