package com.yandex.messaging.ui.imageviewer

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.yandex.bricks.Brick
import com.yandex.images.ImageManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import imageviewer.ImageViewerItem
import kotlinx.coroutines.Deferred
import ru.yandex.mobile.gasstations.R

/** The image viewer screen: the images its [ImageViewerArgs] name, a page each. */
class ImageViewerFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<ImageViewerArgs>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick = ImageViewerBrick(requireActivity(), args())
}

/** Pages through [args]' images, opened on its current one. */
class ImageViewerBrick(activity: Activity, args: ImageViewerArgs) : Brick() {

    private val view: View = inflate(activity, R.layout.msg_b_image_viewer)

    private val pager = view.findViewById<ViewPager>(R.id.image_viewer_pager).apply {
        adapter = ImageViewerAdapter(activity, args.images.map(::ImageViewerItem), ImageManager(activity))
        currentItem = args.images.indexOfFirst { it.url == args.current.url }.coerceAtLeast(0)
    }

    override fun getView() = view
}
