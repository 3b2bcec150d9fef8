/*
 * Builds at most one WebStoriesView during construction, from the loader's first story url with
 * empty paddings, and adds it to fill the frame. Back presses go to that story; show and hide do
 * nothing here.
 */
package com.yandex.plus.home.webview.stories.list

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.stories.WebStoriesView
import storylist.StoryListLoader
import viewcontainer.ContainerContent
import webviewpaddings.WebViewPaddings

/** A list of stories over the home: shows the list's first story, made by [factory]. */
internal class WebStoriesContainer(
    context: Context,
    factory: (OutMessage.OpenStoriesList.StoryUrl, WebViewPaddings) -> WebStoriesView,
    lifecycle: ActivityLifecycle,
    hideWidgetCallback: () -> Unit,
    storyListLoader: StoryListLoader,
) : FrameLayout(context), ContainerContent {

    /**
     * Only the first url is used. With an empty list, factory is never called, the container stays
     * empty and back returns false.
     */
    private val story = storyListLoader.storyUrls.firstOrNull()?.let { factory(it, WebViewPaddings.EMPTY) }

    init {
        story?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    override fun getView(): View = this

    /**
     * True only when a story exists and has handled back itself. Otherwise the container leaves
     * back to its caller.
     */
    override fun onBackPressed(): Boolean = story?.onBackPressed() == true

    override fun onShow() = Unit

    override fun onHide() = Unit
}
