/*
 * Shows poll results in a list: a title row followed by one row per answer with its text,
 * percentage, vote count, a progress bar and name chips for known voters. The owner sets titleText
 * and fills answers, and row positions map onto answers shifted by one. Each answer row loads
 * voter avatars in coroutines whose jobs are stored on its holder and cancelled by clearTags on
 * rebind or recycle. Tapping an answer row sends an OpenPollInfoRequest built from
 * pollInfoArguments and that row's answer id.
 */
package com.yandex.messaging.ui.pollinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.yandex.messaging.Cancelable
import com.yandex.messaging.cancelable
import com.yandex.messaging.domain.poll.PollAnswer
import com.yandex.messaging.internal.avatar.AvatarRequest
import com.yandex.messaging.internal.avatar.MessengerAvatarLoader
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.views.AnimatedProgressView
import kotlinx.coroutines.launch
import navigation.OpenPollInfoDelegate
import navigation.OpenPollInfoRequest
import ru.yandex.mobile.gasstations.R
import scopes.CoroutineScopes
import units.dp
import kotlin.math.round

class PollInfoAdapter(
    private val messengerAvatarLoader: MessengerAvatarLoader,
    private val coroutineScopes: CoroutineScopes,
    private val openPollInfoDelegate: OpenPollInfoDelegate,
    private val pollInfoArguments: PollInfoArguments
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on the first avatar load, so a poll with no voters never creates this scope.
     */
    private val avatarScope by lazy { coroutineScopes.createScope(false) }

    /**
     * Nothing in this class calls a notify method, so the owner must notify the adapter after
     * changing titleText or answers.
     */
    var titleText = ""

    val answers = ArrayList<PollAnswer>()

    // Position 0 is the title row, answers follow it.
    override fun getItemCount(): Int = answers.size + 1

    override fun getItemViewType(position: Int): Int =
        if (position == 0) ItemType.Title.ordinal else ItemType.PollItem.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            holder.titleView.text = titleText
        } else if (holder is PollAnswerViewHolder) {
            // Position 0 is the title, so position 3 shows answers[2].
            val answer = answers[position - 1]

            holder.apply {
                // Cancels the avatar loads still running for the previous answer and empties the
                // flexbox, so chips from an earlier bind do not pile up or receive a late bitmap.
                clearTags()
                answerId = answer.id
                optionText.text = answer.text
                votePercentText.text =
                    itemView.context.resources.getString(
                        R.string.messenger_poll_vote_count_percents,
                        answer.percent
                    )
                voteAmountText.text = answer.votesCount.toString()
                // The percent is rounded before scaling, so 33.6 becomes 34 and then 0.34.
                voteProgress.setProgress(
                    round(answer.percent.toFloat()) / 100,
                    false
                )
            }

            // Chip views are cached per holder in userViews by index. A rebind reuses them and
            // inflates only what is missing, so the cache grows to the largest voter count this
            // holder has shown.
            var index = 0
            answer.voters.forEach {
                // Inflated with attachToRoot false because the chip is added to the flexbox
                // explicitly below.
                val usersView = holder.userViews.getOrNull(index) ?: LayoutInflater.from(
                    holder.itemView.context
                )
                    .inflate(
                        R.layout.msg_v_poll_user_tag,
                        holder.getUsersFlexbox(),
                        false
                    )
                        .also {
                            holder.userViews.add(it)
                        }
                usersView.apply {
                    findViewById<TextView>(R.id.user_tag_text).text = it.displayName
                    // Each voter gets its own job. The request asks for a 28dp avatar and falls
                    // back to an empty name when displayName is null.
                    val job = avatarScope.launch {
                        val userAvatar = findViewById<ImageView>(R.id.user_tag_avatar)
                        val avatarReq = AvatarRequest.create(
                            it.avatarId,
                            28.dp,
                            it.displayName ?: "",
                            it.userId
                        )
                        userAvatar.setImageBitmap(
                            messengerAvatarLoader.loadAvatarCachedBitmap(avatarReq).bitmap
                        )
                    }
                    // Wrapped as Cancelable so clearTags can stop the load if the row is reused
                    // before it finishes.
                    holder.jobs.add(cancelable { job.cancel() })
                }
                holder.getUsersFlexbox().addView(usersView)
                index++
            }
            // Voters not listed are shown as a count, so 10 votes with 3 listed voters gives
            // "more" with 7.
            val remainingMembers = answer.votesCount - answer.voters.size
            // At zero or below, no "more" chip is added. A chip kept from an earlier bind stays
            // detached because clearTags emptied the flexbox.
            if (remainingMembers > 0) {
                // The "more" view is inflated at most once per holder and reused on later binds.
                holder.moreUsersView =
                    holder.moreUsersView ?: LayoutInflater.from(
                        holder.itemView.context
                    )
                        .inflate(
                            R.layout.msg_v_poll_user_more,
                            holder.getUsersFlexbox(),
                            false
                        ) as TextView
                holder.moreUsersView?.apply {
                    this.text = holder.itemView.context.getString(
                        R.string.messenger_poll_more_users_btn_text,
                        remainingMembers
                    )
                    holder.getUsersFlexbox().addView(this)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == ItemType.Title.ordinal) {
            val view: View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.msg_vh_poll_answer_title, parent, false)
            return TitleViewHolder(view)
        } else {
            val view: View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.msg_vh_poll_answer_info, parent, false)
            // The lambda receives the holder's current answerId when the row is tapped.
            return PollAnswerViewHolder(view) {
                val request = OpenPollInfoRequest(
                    MetricaEvent.Source.pollInfo,
                    pollInfoArguments.chatId,
                    pollInfoArguments.messageTimestamp,
                    pollInfoArguments.threadTimestamp,
                    pollInfoArguments.messageId,
                    it
                )
                openPollInfoDelegate.open(request)
            }
        }
    }

    /**
     * Cancels avatar jobs as soon as a row leaves the screen, not only at its next bind.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? PollAnswerViewHolder)?.clearTags()
    }

    private companion object {
        private enum class ItemType { Title, PollItem }
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.poll_message_title)
    }

    class PollAnswerViewHolder(view: View, private val onVoteClick: (Int) -> Unit) :
        RecyclerView.ViewHolder(view) {
        var moreUsersView: TextView? = null
        val voteProgress: AnimatedProgressView =
            view.findViewById(R.id.poll_answer_vote_percent)
        val optionText: TextView =
            view.findViewById(R.id.poll_answer_option_text)
        val votePercentText: TextView =
            view.findViewById(R.id.poll_answer_vote_stat_percent)
        val voteAmountText: TextView =
            view.findViewById(R.id.poll_answer_vote_stat_amount)
        /**
         * The flexbox lookup is deferred until a bind or clearTags first needs it.
         */
        val usersFlexboxLazy =
            lazy {
                view.findViewById<FlexboxLayout>(R.id.poll_answer_voted_users)
            }
        val userViews = arrayListOf<View>()
        val jobs = arrayListOf<Cancelable>()
        /**
         * Holds DEFAULT_ID until bound and again after clearTags, so a tap in between passes -1.
         */
        var answerId = DEFAULT_ID

        init {
            view.setOnClickListener { onVoteClick.invoke(answerId) }
        }

        fun clearTags() {
            answerId = DEFAULT_ID
            jobs.forEach { it.cancel() }
            jobs.clear()
            getUsersFlexbox().removeAllViews()
        }

        fun getUsersFlexbox(): FlexboxLayout {
            return usersFlexboxLazy.value
        }

        companion object {
            private const val DEFAULT_ID = -1
        }
    }
}
