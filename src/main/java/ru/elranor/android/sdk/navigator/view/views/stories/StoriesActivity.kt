/*
 * Shows stories full-screen in a horizontal ViewPager2, opening with a zoom from a thumbnail
 * rectangle when preview data exists. A StoryConfig read from the launching Intent builds the
 * StoriesViewModel, whose LiveData streams supply the adapter items, move the pager and trigger
 * closing. Holder callbacks and the page-change listener write storyIndex and pageIndex back into
 * the view model. Lifecycle hooks pause and resume the visible page's timer. The activity finishes
 * only from the zoom view's close callback or the pageLiveData observer.
 */
package ru.elranor.android.sdk.navigator.view.views.stories

import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import listeners.ScrollResetListener
import transformers.StoryPageTransformer
import livedata.observe
import ru.elranor.android.sdk.navigator.view.views.stories.ui.StoryZoomOutInAnimView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import viewmodels.getViewModel
import base.BaseActivity
import holders.StoryPageHolder
import recycler.AddressListAdapter
import ru.yandex.mobile.gasstations.R

internal class StoriesActivity : BaseActivity() {

    private lateinit var viewModel: StoriesViewModel
    /**
     * Lazy, so the Intent is first read in onCreate when the view model factory is built;
     * readConfig throws if the extra is absent.
     */
    private val config: StoryConfig by lazy { readConfig(intent) }

    private lateinit var recyclerAdapter: AddressListAdapter
    private lateinit var pageChangeCallback: PageChangeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tanker_activity_stories)

        viewModel = getViewModel(this, StoriesViewModel::class.java, StoriesViewModel.Factory(config))

        // The holder callbacks step the story index by plus or minus one and forward page
        // selection and updates to the view model, so the holders never touch the pager directly.
        recyclerAdapter = AddressListAdapter(
            mapOf(
                13 to StoryPageHolder.Factory(
                    inflater = layoutInflater,
                    next = { viewModel.selectStory(viewModel.storyIndex + 1) },
                    prev = { viewModel.selectStory(viewModel.storyIndex - 1) },
                    pageSelect = { viewModel.pageIndex = it },
                    update = { viewModel.updatePage() }
                )
            )
        )

        val pager = findViewById<ViewPager2>(R.id.tankerViewPager)
        pager.adapter = recyclerAdapter
        pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Kept in a field so onDestroy can unregister the same instance.
        pageChangeCallback = PageChangeListener()
        pager.setPageTransformer(StoryPageTransformer())
        pager.registerOnPageChangeCallback(pageChangeCallback)
        val zoomView = findViewById<StoryZoomOutInAnimView>(R.id.tankerZoomView)
        zoomView.onShowAnimEnd = {
            showPager()
        }
        zoomView.onCloseAnimEnd = {
            overridePendingTransition(0, android.R.anim.fade_out)
            finish()
        }

        // The zoom-in runs only when both the first page URL and the preview URL are non-empty. If
        // pages is null or its first entry is empty, or if preview is null or empty, the pager is
        // shown at once.
        val imageUrl = config.selected.pages?.firstOrNull()
            ?.takeIf { it.isNotEmpty() }

        imageUrl?.let { image ->
            config.selected.preview
                ?.takeIf { it.isNotEmpty() }
                ?.let { selectPreview ->
                    zoomView.startShowAnim(
                        thumbUrl = selectPreview,
                        enlargeUrl = image,
                        bounds = Rect(
                            config.startX,
                            config.startY,
                            config.startX + config.width,
                            config.startY + config.height
                        )
                    )
                } ?: showPager()
        } ?: showPager()

        viewModel.storiesLiveData.observe(this) {
            recyclerAdapter.setItems(it)
        }
        // Later selections scroll with animation, while the initial index jumps without animation.
        viewModel.selectedStoryIndex.observe(this) { index ->
            pager.setCurrentItem(index, true)
        }
        viewModel.initialStoryIndex.observe(this) { index ->
            pager.setCurrentItem(index, false)
            (pager.getChildAt(0) as? RecyclerView)?.let { recyclerView ->
                recyclerView.addOnScrollListener(ScrollResetListener(recyclerView))
            }
        }

        viewModel.pageLiveData.observe(this) { image ->
            pager.background = null
            // A non-empty image blocks touches and plays the close animation; its callback hides
            // the pager and shows the zoom view. A null or empty image finishes at once with a
            // fade-out.
            image?.takeIf { !it.isNullOrEmpty() }?.let {
                // Block touches while the close animation plays
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                zoomView.startCloseAnim(it) {
                    pager.hide()
                    zoomView.show()
                }
            } ?: run {
                overridePendingTransition(0, android.R.anim.fade_out)
                finish()
            }
        }

        // This callback is enabled from the start and consumes every back press, so back does not
        // finish the activity directly and calls updatePage instead.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.updatePage()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard skips unregistering when onCreate stopped before the listener was assigned,
        // for example when readConfig threw.
        if (::pageChangeCallback.isInitialized) {
            findViewById<ViewPager2>(R.id.tankerViewPager)
                .unregisterOnPageChangeCallback(pageChangeCallback)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing cancels the visible page's timer, and onResume restarts it; nothing happens if
        // that holder is not bound.
        getPageHolder(findViewById<ViewPager2>(R.id.tankerViewPager).currentItem)?.pageState?.viewModel?.apply {
            timerState.timer?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        getPageHolder(findViewById<ViewPager2>(R.id.tankerViewPager).currentItem)?.pageState?.viewModel?.apply {
            resumeTimer()
        }
    }

    /**
     * Returns null when the position has no laid-out holder or the holder is not a
     * StoryPageHolder.
     */
    private fun getPageHolder(position: Int) =
        (findViewById<ViewPager2>(R.id.tankerViewPager).getChildAt(0) as? RecyclerView)
            ?.findViewHolderForAdapterPosition(position) as? StoryPageHolder

    private fun showPager() {
        findViewById<ViewPager2>(R.id.tankerViewPager).show()
        findViewById<StoryZoomOutInAnimView>(R.id.tankerZoomView).hide()
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        /**
         * Each newly selected story restarts at page 0 and resumes its timer.
         */
        override fun onPageSelected(position: Int) {
            viewModel.storyIndex = position
            viewModel.pageIndex = 0
            getPageHolder(position)?.pageState?.viewModel?.resumeTimer()
        }

        override fun onPageScrollStateChanged(state: Int) {
            // The timer resumes once a drag is released (SETTLING) and again when scrolling stops
            // (IDLE).
            if (state == ViewPager2.SCROLL_STATE_IDLE || state == ViewPager2.SCROLL_STATE_SETTLING) {
                getPageHolder(findViewById<ViewPager2>(R.id.tankerViewPager).currentItem)
                    ?.pageState?.viewModel?.resumeTimer()
            }
        }
    }

    companion object {

        fun readConfig(intent: Intent): StoryConfig {
            // On API 33 and above the typed overload is used, and older versions cast instead; the
            // final !! throws if the extra is missing or of another type.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("STORY_EXTRA", StoryConfig::class.java)
            } else {
                intent.getSerializableExtra("STORY_EXTRA") as? StoryConfig
            }!!
        }
    }
}
