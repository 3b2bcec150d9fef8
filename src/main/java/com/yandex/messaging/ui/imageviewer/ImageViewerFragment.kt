package com.yandex.messaging.ui.imageviewer

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import chatview.ChatViewConfig
import com.yandex.bricks.Brick
import com.yandex.images.ImageManager
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.authorized.chat.ChatRegistry
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.paging.PagedDataSource
import com.yandex.messaging.profile.Profile
import di.ActivityComponentImpl
import formatting.DateFormatter
import imageviewer.ImageViewerActionsTransformer
import imageviewer.ImageViewerItem
import kotlinx.coroutines.Deferred
import pagingdeps.PagingDependencies
import ru.yandex.mobile.gasstations.R

/** The image viewer screen: the images its [ImageViewerArgs] name, a page each, with their messages' actions. */
class ImageViewerFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<ImageViewerArgs>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        return ImageViewerBrick(requireActivity(), args(), component.profileComponent, component.router)
    }
}

/**
 * Pages through the chat's images, newest first: [args]' current one first, then the images around it that [args]
 * hand, opened on the current one; the chat's older and newer images load as the pager reaches either end. The bar
 * under a page offers its message's actions; a message deleted there leaves the pages, and the viewer once none is left.
 */
class ImageViewerBrick(activity: Activity, args: ImageViewerArgs, profile: Profile, private val router: Router) : Brick() {

    private val view: View = inflate(activity, R.layout.msg_b_image_viewer)

    private val items = ArrayList<ImageViewerItem>()

    private val pager = view.findViewById<ViewPager>(R.id.image_viewer_pager).apply {
        adapter = ImageViewerAdapter(activity, items, ImageManager(activity), profile.fileUrl)
    }

    private val transformer = ImageViewerActionsTransformer(view.findViewById(R.id.image_viewer_actions)) { items }

    private val config = ChatViewConfig()

    private val source = ImageViewerChatDataSource(
        args.chatId, args.current, args.images, profile.cacheStorage().database, profile.cacheStorage(), profile.userComponentHolder,
        ChatRegistry.Factory(activity, router, profile, ::onDeleted), DateFormatter(),
        ImageViewerMessageActions(canShare = true, canForward = config.isForwardEnabled, canDelete = true, canReply = config.isWriteEnabled, canSave = true),
        PagingDependencies(profile.dispatchers()), reversed = true,
    )

    private var hasNext = true
    private var hasPrevious = true
    private var loading = false

    init {
        // The first page holds the current image alone, the second the images around it, the current one among them.
        var initialPages = 0
        source.loadInitial(pageCallback { page ->
            val target = args.current.messageRef?.let(::GalleryTargetFilter) ?: { item: ImageViewerItem -> item.info.url == args.current.url }
            show(page, page.indexOfFirst(target).coerceAtLeast(0))
            if (++initialPages == 2) loadAround(pager.currentItem)
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = loadAround(position)
        })
    }

    override fun getView() = view

    override fun onBrickAttach() {
        super.onBrickAttach()
        AttachToCallback(transformer, pager)()
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        pager.removeOnPageChangeListener(transformer)
    }

    private fun show(page: List<ImageViewerItem>, current: Int) {
        items.clear()
        items += page
        pager.adapter!!.notifyDataSetChanged()
        pager.setCurrentItem(current, false)
        transformer.updatePage(pager.currentItem, 0f)
    }

    /** At the last page, the older images load after it; at the first, the newer ones before it. */
    private fun loadAround(position: Int) {
        if (loading) return
        if (position == items.lastIndex && hasNext) {
            val key = items.last().info.messageRef?.timestamp ?: return
            loading = true
            source.loadNext(key, PAGE_SIZE, pageCallback(hasMore = { hasNext = it }) { page -> show(items + page, pager.currentItem) })
        } else if (position == 0 && hasPrevious) {
            val key = items.first().info.messageRef?.timestamp ?: return
            loading = true
            source.loadPrevious(key, PAGE_SIZE, pageCallback(hasMore = { hasPrevious = it }) { page -> show(page + items, pager.currentItem + page.size) })
        }
    }

    private fun pageCallback(hasMore: (Boolean) -> Unit = {}, onPage: (List<ImageViewerItem>) -> Unit) = object : PagedDataSource.Callback<ImageViewerItem> {
        override fun onResult(result: PagedDataSource.LoadResult<ImageViewerItem>) {
            loading = false
            hasMore(result.hasNext)
            if (result.items.isNotEmpty()) onPage(result.items)
        }

        override fun onError() {
            loading = false
        }
    }

    private fun onDeleted(ref: LocalMessageRef) {
        val position = pager.currentItem
        val left = items.filter { it.info.messageRef != ref }
        if (left.isEmpty()) return router.back()
        show(left, position.coerceAtMost(left.lastIndex))
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
