/*
 * Shows the signed-in user's display name in a large text row, which starts with a sign-in prompt.
 * While attached, it subscribes to the user component holder. For each user it reports, it reads
 * the name from the cache database on the IO dispatcher, and when the cache has none it asks the
 * user info and writes the answer back. The subscription is closed on detach.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.authorized.userInfo
import com.yandex.messaging.profile.Profile
import ru.yandex.mobile.gasstations.R
import java.io.Closeable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in user's name at the top of the settings: as the cache keeps it, else as the server tells it (then
 * kept); while no user is signed in, a tap asks for the sign-in.
 */
class PersonalNameBrick(activity: Activity, private val profile: Profile) : Brick() {

    interface Listener {
        fun openSavedMessages()

        fun openPassportUri(passportUri: Uri)

        fun openAuthorization()
    }

    var listener: Listener? = null

    private val nameView = TextView(activity).apply {
        textSize = 20f
        setPadding(PADDING, PADDING, PADDING, PADDING)
        setText(R.string.messaging_profile_sign_in)
        // The tap asks for authorization only while no user component exists, so once a user is
        // signed in a tap does nothing.
        setOnClickListener { if (profile.userComponentHolder.userComponent() == null) listener?.openAuthorization() }
    }

    private var subscription: Closeable? = null

    override fun getView(): View = nameView

    override fun onBrickAttach() {
        super.onBrickAttach()
        subscription = profile.userComponentHolder.subscribe { user ->
            brickScope().launch {
                val guid = user.guid()
                val users = profile.cacheStorage().database.usersDao()
                // The cache is read on the IO dispatcher so the database is not queried on the
                // main thread.
                val name = withContext(Dispatchers.IO) { users.getDisplayName(guid) }
                    ?: user.userInfo(guid)?.displayName?.also {
                        withContext(Dispatchers.IO) { users.putUser(guid, it, 0) }
                    }
                // With no name from either source, the row keeps what it showed before, which at
                // first is the sign-in text.
                nameView.text = name ?: return@launch
            }
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        // Clearing the field after closing lets the next attach subscribe afresh without leaving
        // the old subscription open.
        subscription?.close()
        subscription = null
    }

    private companion object {
        const val PADDING = 48
    }
}
