/*
 * Shows PrivacySettingsBrick in a BrickSlotView inside the activity, waits for its three privacy
 * rows, and changes "Who can write to me" through the option dialog. Each row's value is the text
 * view that follows its title in textViews() order. After the pick, the server's "privacy" bucket
 * for user 1 holds the new value. The brick gets the profile's actions and a PrivacyController on
 * the same profile.
 */
package com.yandex.messaging.ui.settings.privacy

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacySettingsBrick

/** The settings' privacy section: each setting as the server keeps it, changed there through Actions. */
@RunWith(RobolectricTestRunner::class)
class PrivacySettingsBrickTest {

    private val server = MessengerTestServer.server

    init { signIn(1) }

    private val activity = startMessengerActivity()
    private val profile = activity.component().profileComponent

    @Test
    fun aPickedOptionIsKeptAtTheServerAndShown() {
        val brick = PrivacySettingsBrick(activity, profile.actions(), PrivacyController(profile))
        val slot = BrickSlotView(activity)
        // The slot is added to the activity's content, at size 0 by 0, so the brick's view is
        // attached to the window.
        activity.addContentView(FrameLayout(activity).apply { addView(slot) }, ViewGroup.LayoutParams(0, 0))
        BrickSlot2(slot).show(brick)
        val view = brick.getView()
        awaitTrue { view.textViews().map { it.text.toString() }.containsAll(listOf("Who can write to me", "Who can see me online", "Who can find me")) }
        // Before any change, the value after the title is "Everybody".
        assertEquals("Everybody", view.textViews().map { it.text.toString() }.let { it[it.indexOf("Who can write to me") + 1] })

        // The title's grandparent is the row that opens the dialog.
        view.textViews().first { it.text == "Who can write to me" }.let { (it.parent.parent as View).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog lists the options in this order, so "Nobody" is at position 2.
        assertEquals(listOf("Everybody", "My contacts", "Nobody"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        dialog.listView.performItemClick(null, 2, 0)

        awaitTrue { view.textViews().map { it.text.toString() }.let { it[it.indexOf("Who can write to me") + 1] } == "Nobody" }
        // The server stores the pick as 2 under "private_chats", the same number as the picked
        // position.
        assertEquals(2, server.bucketValue("1", "privacy")!!.get("private_chats").asInt)
    }
}
