/*
 * Holds the banners shown above the chat list and decides which ones are visible. Callers set the
 * public state fields, then call updateBanners, which rebuilds the list and refreshes the views
 * only if the set of banners changed. Each banner kind maps to a layout id, and that id is used
 * both as the view type and as the layout to inflate. Clicks in the banners go through the router
 * handlers. Dismissing the name-approving banner records that in the shared conditions object and
 * recalculates the list.
 */
package com.yandex.messaging.ui.chatlist.banner

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import user.DisplayUserObservable
import experiments.ExperimentConfig
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.storage.ChatStorageState
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import permissions.CallPermissionUtils
import chatcreate.OpenChatCreateAction
import profile.OpenProfileAction
import ru.yandex.mobile.gasstations.R

class ChatListBannerAdapter(
    activity: Activity,
    private val actions: Actions,
    private val router: Router,
    private val displayUserObservable: DisplayUserObservable,
    private val nameApprovingBannerConditions: NameApprovingBannerConditions,
    private val experimentConfig: ExperimentConfig,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class Banner {
        EnableNotifications,
        NameApproving,
        WriteToColleague
    }

    /**
     * These fields are only read inside updateBanners, so changing them has no visible effect
     * until updateBanners is called again.
     */
    var hasColleagues = false
    var colleagueCount = 0
    var chatStorage: ChatStorageState? = null
    /**
     * Zero is a gate: the name-approving banner can still show without the permission check, while
     * the colleague banner needs a non-zero value.
     */
    var lastUpdateTime = 0L

    private var openProfileHandler: ((MetricaEvent) -> Unit)? = {
        router.openProfile(OpenProfileAction(it))
    }

    private var openChatCreateHandler: (MetricaEvent) -> Unit = {
        router.openChatCreate(OpenChatCreateAction(it))
    }

    /**
     * Banners appear in the order updateBanners adds them, and each kind is added at most once.
     */
    private val banners = ArrayList<Banner>()
    private val notificationManager = NotificationManagerCompat.from(activity)

    /**
     * This runs after banners and notificationManager are declared, so both exist when the first
     * calculation reads them.
     */
    init {
        updateBanners()
    }

    /**
     * Only the name-approving banner needs binding; the other holders are static layouts.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NameApprovingBannerViewHolder) {
            holder.bind(Any(), null)
        }
    }

    /**
     * The view type is the layout id returned by getItemViewType, so it can be passed straight to
     * inflate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.msg_vh_chat_list_banner_item -> ChatListBannerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false,
                )
            )

            R.layout.msg_vh_name_approving_banner -> NameApprovingBannerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false,
                ),
                object : NameApprovingBannerListener {
                    override fun onOpenProfile() {
                        openProfileHandler?.invoke(MetricaEvent.NameApprovingBanner)
                    }

                    override fun onDismiss() {
                        // The dismissal is stored in the shared conditions, so the next
                        // updateBanners leaves this banner out.
                        nameApprovingBannerConditions.dismissed = true
                        updateBanners()
                    }

                },
                actions,
                displayUserObservable,
            )

            R.layout.msg_vh_write_to_colleague_banner -> WriteToColleaguesBanner(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                ),
                openChatCreateHandler
            )

            else -> throw IllegalArgumentException("incorrect viewType")
        }
    }

    /**
     * Names come back in display order, for example ["EnableNotifications", "NameApproving"].
     */
    fun bannerNames() = banners.map { it.name }

    fun updateBanners() {
        // A copy is taken before clearing so the new set can be compared with the old one.
        val oldBanners = ArrayList(banners)
        banners.clear()

        val enabledNotifications = notificationManager.areNotificationsEnabled()
        if (!enabledNotifications) banners.add(Banner.EnableNotifications)

        if (!nameApprovingBannerConditions.hidden &&
            (lastUpdateTime == 0L || !CallPermissionUtils.isAllowed(nameApprovingBannerConditions.experimentConfig))
        ) {
            // Once chats were seen, the condition stays satisfied
            nameApprovingBannerConditions.hasChats =
                nameApprovingBannerConditions.hasChats || chatStorage?.hasChats == true
            if (!nameApprovingBannerConditions.nameApproved &&
                !nameApprovingBannerConditions.dismissed &&
                nameApprovingBannerConditions.hasChats
            ) {
                banners.add(Banner.NameApproving)
            }
        }

        // Shown only when there are colleagues but none counted yet, the gate time is set, and the
        // permission check passes.
        if (colleagueCount == 0 && hasColleagues && lastUpdateTime != 0L &&
            CallPermissionUtils.isAllowed(experimentConfig)
        ) {
            banners.add(Banner.WriteToColleague)
        }

        // The lists are compared as sets: the same size plus every new entry found in the old list
        // means nothing changed. For example, [EnableNotifications] becoming [] or [NameApproving]
        // triggers a full refresh.
        if (banners.size == oldBanners.size && banners.all { oldBanners.contains(it) }) return
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = when (banners[position]) {
        Banner.EnableNotifications -> R.layout.msg_vh_chat_list_banner_item
        Banner.NameApproving -> R.layout.msg_vh_name_approving_banner
        Banner.WriteToColleague -> R.layout.msg_vh_write_to_colleague_banner
    }

    override fun getItemCount() = banners.size
}
