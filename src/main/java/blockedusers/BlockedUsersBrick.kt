/*
 * Shows the users that the signed-in user blocked, loading them each time the brick is attached,
 * and lets a tap unblock one. load fetches the restrictions bucket and then each blacklisted
 * user's data in turn, in the brick's scope, and show rebuilds the rows from scratch. Unblocking
 * goes through a confirmation dialog and then the profile's chat actions holder. Its UnblockAction
 * rewrites the bucket and calls load again on the main thread, so the list matches the server
 * after each change.
 */
package blockedusers

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import chatactions.ChatAction
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.RestrictionsBucket
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ru.yandex.mobile.gasstations.R

/**
 * The users that the signed-in user blocked (the blacklist of the server's restrictions bucket), each by name; a
 * tapped one is unblocked once the user says yes, through the chain of chat actions.
 */
class BlockedUsersBrick(private val activity: Activity, private val profile: Profile) : Brick() {

    private val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    override fun getView(): View = rows

    override fun onBrickAttach() {
        super.onBrickAttach()
        load()
    }

    private fun load() {
        brickScope().launch {
            // Suspends until the profile's user components emit once, then takes their authorized
            // API calls.
            val api = profile.userComponentHolder.components().first().authorizedApiCalls()
            // Turns the callback API into a suspension; only the result callback resumes it, so if
            // that never fires, the coroutine waits until the brick's scope is cancelled.
            val restrictions = suspendCancellableCoroutine { continuation ->
                api.getBucket(RestrictionsBucket::class.java, { continuation.resume(it) }, Bucket.GetParams(RestrictionsBucket()))
            }
            // A missing value, or a blacklist that is not a list, gives an empty list; each entry
            // is turned into its string form.
            val blocked = (restrictions.value?.get(BLACKLIST) as? List<*>).orEmpty().map { it.toString() }
            // Users are fetched one after another, in blacklist order, and the rows appear only
            // once every one has answered.
            val users = blocked.map { id ->
                suspendCancellableCoroutine { continuation ->
                    api.getUserData(object : AuthorizedApiCalls.Callback2<UserData> {
                        override fun onResult(result: UserData) = continuation.resume(result)
                    }, id)
                }
            }
            show(users)
        }
    }

    private fun show(users: List<UserData>) {
        // Clearing first keeps repeated loads, such as the one after an unblock, from adding a
        // second copy of the list.
        rows.removeAllViews()
        rows.addView(row(activity.getString(if (users.isEmpty()) R.string.messaging_no_blocked_users else R.string.messaging_blocked_users)))
        for (user in users) {
            // A user without a display name is listed by id, in the row and in the dialog.
            val name = user.displayName ?: user.userId
            rows.addView(row(name).apply { setOnClickListener { confirmUnblock(user.userId, name) } })
        }
    }

    private fun confirmUnblock(userId: String, name: String) {
        AlertDialog.Builder(activity, R.style.Messaging_AlertDialog)
            .setMessage(activity.getString(R.string.messaging_unblock_user, name))
            .setPositiveButton(R.string.button_yes) { _, _ -> profile.actions().actionsHolder.perform(UnblockAction(userId)) }
            .setNegativeButton(R.string.button_no, null)
            .show()
    }

    /** Takes the user off the blacklist at the server, then shows the list again. */
    private inner class UnblockAction(private val userId: String) : ChatAction(userId) {
        override suspend fun perform() {
            updateBucket(RestrictionsBucket::class.java, ::RestrictionsBucket) { value ->
                value + (BLACKLIST to (value[BLACKLIST] as? List<*>).orEmpty().map { it.toString() }.minus(userId))
            }
            // Reloads from the main thread, where the rows are changed.
            withContext(Dispatchers.Main) { load() }
        }
    }

    private fun row(text: String) = TextView(activity).apply {
        this.text = text
        setPadding(PADDING, PADDING, PADDING, PADDING)
    }

    private companion object {
        const val BLACKLIST = "blacklist"
        const val PADDING = 48
    }
}
