package com.yandex.messaging.ui.chatinfo.mediabrowser.links

import android.app.Activity
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The links of a chat's messages that the cache keeps, the latest first; a tap opens the link. */
class LinksBrowserBrick(activity: Activity, private val profile: Profile, private val chatId: String, private val router: Router) : Brick() {

    private val adapter = LinksAdapter()
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@LinksBrowserBrick.adapter
    }
    private var scope: CoroutineScope? = null

    override fun getView(): View = list

    override fun onBrickAttach() {
        val scope = MainScope().also { scope = it }
        scope.launch {
            adapter.links = withContext(Dispatchers.IO) {
                val dataAdapter = profile.cacheStorage().moshi.get().adapter(TextMessageData::class.java)
                val database = profile.cacheStorage().database
                database.messagesDao().getMessages(database.getChatInternalId(chatId))
                    .mapNotNull { stored -> stored.data?.let(dataAdapter::fromJson)?.text }
                    .flatMap { text -> Patterns.WEB_URL.toRegex().findAll(text).map { it.value }.toList() }
                    .reversed()
            }
        }
    }

    override fun onBrickDetach() {
        scope?.cancel()
        scope = null
    }

    private inner class LinksAdapter : RecyclerView.Adapter<LinksAdapter.Holder>() {
        inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        var links: List<String> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = links.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val link = links[position]
            holder.text.text = link
            holder.text.setOnClickListener { router.openUri(if ("://" in link) link else "https://$link") }
        }
    }
}
