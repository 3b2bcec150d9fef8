package com.yandex.messaging.ui.imageviewer

import account.Uid
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.returnIntent
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import d6.ViewCreator
import java.io.ByteArrayOutputStream
import mediabrowser.MediaBrowserDependencies
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.yandex.mobile.gasstations.R

/** The image viewer that a tap on a photo of a chat's media browser opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images for real: a file that is no image fails
class ImageViewerTest {

    private val server = MessengerTestServer.server

    init {
        server.addUser("86", "Operator")
        server.addUser("87", "Station 87")
        MessengerSdk(RuntimeEnvironment.getApplication()).onAccountChanged(Uid(AuthEnvironment.Production, 86))
    }

    private fun png(size: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** The page that the pager shows now. */
    private fun ViewPager.currentPage(): View = children.first { it.left == scrollX }

    @Test
    fun aTappedPhotoOpensOnItsPageAmongTheChatsPhotosAndAnImageThatFailsShowsTheError() {
        val chatId = "86_87"
        server.addGroupChat(chatId, "", "86", "87")
        server.postFile(chatId, "87", "tank.png", png(4), 4, 4)
        server.postFile(chatId, "87", "pump.png", png(8), 8, 8)
        server.postFile(chatId, "87", "torn.png", "not an image".toByteArray(), 4, 4)
        val screen = ViewCreator.createScreen(MediaBrowserFragment::class, bundleOf(MessengerFragment.KEY_ARGS to MediaBrowserDependencies(chatId)))
        val activity = Robolectric.buildActivity(MessengerActivity::class.java, returnIntent(screen)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Brought back, the media browser shows its links tab: the media tab is a tap away.
        fun mediaTab() = activity.findViewById<ViewGroup>(R.id.media_browser_tabs)?.children?.firstOrNull { (it as TextView).text == "Media" }
        awaitTrue { mediaTab() != null }
        mediaTab()!!.performClick()

        // Newest first: torn, pump, tank; a tap on pump opens the viewer on its page, between the two others.
        fun photos() = activity.findViewById<RecyclerView>(R.id.media_browser_recycler_view)?.children
            ?.mapNotNull { it.findViewById<ImageView>(R.id.photos_browser_image) }?.toList().orEmpty()
        awaitTrue { photos().size == 3 }
        photos()[1].performClick()

        awaitTrue { activity.findViewById<ViewPager>(R.id.image_viewer_pager) != null }
        val pager = activity.findViewById<ViewPager>(R.id.image_viewer_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        awaitTrue { (pager.currentPage().findViewById<ImageView>(R.id.image_viewer_image).drawable as? BitmapDrawable)?.bitmap?.width == 8 }

        // The page before it is the image that cannot be loaded: it says so.
        pager.setCurrentItem(0, false)
        awaitTrue { pager.currentPage().findViewById<View>(R.id.image_viewer_error).isShown }
        assertEquals("The image could not be loaded", pager.currentPage().findViewById<TextView>(R.id.image_viewer_error).text.toString())
    }
}
