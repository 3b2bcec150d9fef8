/*
 * Shows one business item as a carousel cell, with its name, avatar, online indicator and optional
 * remove button. The constructor inflates the layout and applies the configuration once. The rest
 * follows the brick lifecycle: attach starts collecting name and avatar from the display-data use
 * case and, for users, sets up a show report; resume restarts the user's online-status collection;
 * detach cancels that collection. Every collection is launched in brickScope, and the
 * online-status job is also kept in collectJob so repeated resumes cancel the earlier one.
 */
package com.yandex.messaging.ui.usercarousel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ck0.UserDisplayDataProvider
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.suspend.suspendDisposable
import com.yandex.messaging.ui.usercarousel.CarouselItemDisplayDataUseCase
import com.yandex.messaging.ui.usercarousel.UserCarouselHost
import com.yandex.messaging.ui.usercarousel.UserCarouselReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.R
import u0.ActivityDrawables
import wj0.UserCarouselConfiguration
import wj0.UserCarouselDelegate
import wj0.UserCarouselViewHolderDelegate

internal class UserCarouselViewHolder(
    private val getCarouselItemDisplayDataUseCase: CarouselItemDisplayDataUseCase,
    private val userDisplayDataProvider: UserDisplayDataProvider,
    private val reporter: UserCarouselReporter,
    private val host: UserCarouselHost,
    private val userCarouselDelegate: UserCarouselDelegate,
    private val userCarouselViewHolderDelegate: UserCarouselViewHolderDelegate,
    configuration: UserCarouselConfiguration,
    container: ViewGroup,
) : BrickViewHolder(
    LayoutInflater.from(container.context).inflate(R.layout.msg_vh_item_carousel_user, container, false)
) {
    private val avatarView: AvatarImageView = itemView.findViewById(R.id.carousel_user_avatar)
    private val nameView: TextView = itemView.findViewById(R.id.carousel_user_name)
    private var collectJob: Job? = null

    init {
        val removeButton: View = itemView.findViewById(R.id.ic_carousel_remove_user)

        // bindingAdapterPosition is read when the click happens, not at construction, so the
        // delegate gets the cell's current position even after items move.
        itemView.setOnClickListener { userCarouselViewHolderDelegate.perform(bindingAdapterPosition) }
        // The remove button is only shown and clickable when the configuration allows it
        if (configuration.showRemoveButton) {
            removeButton.visibility = View.VISIBLE
            removeButton.setOnClickListener { userCarouselDelegate.onRemoveUserClicked() }
        } else {
            removeButton.visibility = View.GONE
        }

        // setLines fixes the text to exactly this many lines, so short and long names give cells
        // of the same height.
        nameView.setLines(configuration.textMaxLinesCount)

        val textColor = ActivityDrawables.resolveColor(itemView.context, configuration.textColorAttr)
        nameView.setTextColor(textColor)
    }

    /**
     * Keys are compared only by their wrapped item, so two holder data objects with equal items
     * count as the same key.
     */
    override fun isSameKey(prevKey: Any, newKey: Any): Boolean {
        val oldData = prevKey as UserCarouselViewHolderData
        val newData = newKey as UserCarouselViewHolderData
        return oldData.item == newData.item
    }

    override fun onBrickAttach() {
        super.onBrickAttach()

        // The indicator is cleared first so a reused view does not show the previous user's status
        // before resume collects the new one.
        avatarView.setOnline(false)
        getCarouselItemDisplayDataUseCase
            .execute(CarouselItemDisplayDataUseCase.Params(item))
            .onEach { displayData ->

                nameView.text = displayData.name
                avatarView.setImageDrawable(displayData.avatarDrawable)
            }
            .launchIn(brickScope())

        (item as? BusinessItem.User)?.let {
            // Only user items are reported, since the reporter needs a userId; the position is
            // taken at attach time.
            val disposable = reporter.reportBlockItemShowWhenPossible(
                view = itemView,
                position = bindingAdapterPosition,
                userId = it.userId,
                host = host
            )

            // Hands the report's disposable to brickScope through suspendDisposable, so its
            // lifetime follows that scope.
            disposable.suspendDisposable(brickScope())
        }
    }

    override fun onBrickResume() {
        super.onBrickResume()
        val user = item

        // Cancelling first keeps a single status collection when resume runs more than once for
        // the same binding.
        collectJob?.cancel()

        if (user is BusinessItem.User) {
            collectJob = userDisplayDataProvider
                .getOnlineStatus((user).userId)
                .onEach { online -> avatarView.setOnline(online.isOnline) }
                .launchIn(brickScope())
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        collectJob?.cancel()
        // Clearing the reference after cancelling means the next resume finds no job and starts a
        // fresh one.
        collectJob = null
    }

    // The key bound to this holder by the brick holder
    private val item: BusinessItem
        get() = (key!! as UserCarouselViewHolderData).item

    /**
     * Wrapper stored as the brick key; the item getter casts the key back to it, so any other key
     * type would fail there.
     */
    data class UserCarouselViewHolderData(val item: BusinessItem)

    companion object {
        private const val ZERO = 0
    }
}
