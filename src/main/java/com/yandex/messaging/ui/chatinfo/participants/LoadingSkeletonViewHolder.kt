/*
 * Holds a loading placeholder row whose shine image is animated while the row is attached to the
 * window.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.view.View
import android.widget.ImageView
import participantlist.ParticipantViewHolder
import ru.yandex.mobile.gasstations.R
import shineanimation.ShineAnimationFactory
import viewattach.doOnAttach

internal class LoadingSkeletonViewHolder(itemView: View) : ParticipantViewHolder(itemView) {

    private val shine = itemView.findViewById<ImageView>(R.id.shine)

    /**
     * The animation is created on first use, so a detach before any attach creates it only to
     * cancel it.
     */
    private val shineAnimation by lazy { ShineAnimationFactory.create(itemView, shine) }

    override fun onViewDetachedFromWindow() {
        shineAnimation.cancel()
    }

    override fun onViewAttachedToWindow() {
        itemView.doOnAttach { shineAnimation.start() }
    }
}
