/*
 * Base view holder for timeline messages that show an image. The init block creates the overlay,
 * finds the image view and progress indicator, and builds a MessageImageLoader whose click
 * callback opens the message. bind passes the holder's selection mode to the loader and binds the
 * overlay to the new message. recycle unbinds the highlighter and overlay, and release stops
 * loading and clears the image before it calls recycle. The final overrides return the image view,
 * its radius, whether the overlay is shown, and the views refresher from the timeline context.
 */
package com.yandex.messaging.internal.view.timeline

import android.view.View
import android.view.ViewGroup
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.internal.view.timeline.overlay.MessageOverlay
import com.yandex.messaging.views.LimitedRoundImageView
import ru.yandex.mobile.gasstations.R
import storage.MessageCursor
import viewholders.MessageViewHolderDependencies

internal abstract class BaseImageMessageViewHolder(
    itemView: View,
    dependencies: MessageViewHolderDependencies,
) : BaseMessageViewHolder(itemView, dependencies) {

    @JvmField val overlay: MessageOverlay
    @JvmField val imageView: LimitedRoundImageView
    @JvmField val imageRadius: Int
    @JvmField val progressIndicator: ProgressIndicator
    @JvmField val imageLoader: MessageImageLoader

    init {
        // itemView is cast to ViewGroup here, so a holder built on any other kind of view throws
        // ClassCastException while it is being constructed.
        overlay = dependencies.overlayFactory.create(itemView as ViewGroup, contentContainer)
        imageView = itemView.findViewById(R.id.dialog_item_image)
        imageRadius = 10
        progressIndicator = itemView.findViewById(R.id.progress_indicator)
        imageLoader = MessageImageLoader(
            imageView,
            progressIndicator,
            imageManager,
            dependencies.analytics,
            dependencies.experimentConfig,
            {
                // Returns true only when selection mode is off and canOpenMessage allows it;
                // otherwise it returns false and nothing is opened.
                if (!isSelectionMode && canOpenMessage()) {
                    messageRef?.let { timelineActions().openMessage(it) }
                    true
                } else {
                    false
                }
            },
            MessageImageLoader.GifLoadingStrategy.ONLY_TINY,
            compressStrategy = MessageImageLoader.GifCompressStrategy.TIMELINE,
            reloadOnEmptySize = true,
        )
        // The click controller is enabled only after the loader and its click callback exist.
        clickController.enable()
    }

    override fun bind(message: MessageCursor, callbacks: BaseTimelineViewHolder.ViewHolderCallbacks) {
        super.bind(message, callbacks)
        // The loader's selection mode is set first, and the check below reads it back from the
        // loader.
        imageLoader.selectionMode = isSelectionMode
        if (!imageLoader.selectionMode) {
            // The indicator is reset only outside selection mode; in selection mode it keeps its
            // current state.
            progressIndicator.setLoadingState(-1)
        }
        // Runs after super.bind, which receives the new message before the overlay is bound.
        overlay.bind(messageState, message, timelineContext().overlayConfig)
    }

    override fun recycle() {
        // The highlight is cleared and the overlay unbound before the base recycle runs.
        highlighter.setHighlighted(false)
        overlay.unbind()
        super.recycle()
    }

    final override fun release() {
        // Loading is cancelled and the image view is emptied before recycle, so the image is
        // cleared whenever the holder is released.
        imageLoader.cancel()
        imageView.setOnViewLimitedCallback(null)
        imageView.setMaxSize(0)
        imageView.setImageDrawable(null)
        recycle()
    }

    final override fun getMessageViewsRefresher(): MessageViewsRefresher {
        return timelineContext().viewsRefresher
    }

    final override fun isOverlayShown(): Boolean {
        return overlay.isShown()
    }

    final override fun getImageRadius(): Int {
        return imageRadius
    }

    final override fun getImageView(): View {
        return imageView
    }
}
