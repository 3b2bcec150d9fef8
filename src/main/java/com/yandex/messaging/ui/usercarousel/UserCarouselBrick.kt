/*
 * Shows a horizontal list of users, with a hint text that appears whenever the list is empty.
 * Callers push user ids through setUsers, which rebuilds the adapter's items only when they
 * differ. On attach the brick sets the hint text, either from the config or from the current
 * organization, and starts show reporting; that reporting handle is closed on re-attach and on
 * destroy.
 */
package com.yandex.messaging.ui.usercarousel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.ui.usercarousel.adapter.UserCarouselAdapter
import hk0.AdapterChangeObserver
import com.yandex.messaging.domain.personal.observeCurrentOrganizationChanges
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import of0.CloseableJob
import ru.yandex.mobile.gasstations.R
import ub0.GetCurrentOrganizationUseCase
import wj0.CarouselConfig

class UserCarouselBrick(
    container: ViewGroup,
    private val adapter: UserCarouselAdapter,
    private val host: UserCarouselHost,
    private val reporter: UserCarouselReporter,
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val config: CarouselConfig
) : Brick() {

    private val rootView = inflate<View>(container.context, R.layout.msg_b_user_carousel)
    private val emptyHint = rootView.findViewById<TextView>(R.id.user_carousel_empty_hint)
    /**
     * Holds the reporting job from the latest attach; it is replaced on each attach and closed on
     * destroy.
     */
    private var jobHandle: CloseableJob? = null

    init {
        val carousel = rootView.findViewById<RecyclerView>(R.id.user_carousel)
        carousel.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)
        carousel.adapter = adapter

        // Keeps the hint in step with the list: every data-change notification from the adapter
        // re-checks emptiness, so an empty list shows the hint and a non-empty one hides it.
        adapter.setOnDataChanged(AdapterChangeObserver {
            emptyHint.isVisible = adapter.items.isEmpty()
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        jobHandle?.close()
    }

    fun setUsers(users: Array<String>) {
        val newItems = users.map { BusinessItem.User(it) }

        // This comparison relies on how BusinessItem.User defines equality; when the new list
        // equals the current one, for example the same ids passed twice, the clear and the change
        // notification are skipped.
        if (adapter.items != newItems) {
            adapter.items.clear()
            adapter.items.addAll(newItems)
            adapter.notifyItemsChanged()
        }
    }

    override fun getView(): View {
        return rootView
    }

    override fun onAttach() {
        super.onAttach()

        // A configured hint takes precedence; otherwise the hint follows organization changes for
        // as long as the collection launched in scope runs.
        if (config.emptyHintResId != null) {
            emptyHint.text = emptyHint.resources.getString(config.emptyHintResId)
        } else {
            getCurrentOrganizationUseCase.observeCurrentOrganizationChanges()
                .onEach { org ->
                    val hintId = if (org == 0L) {
                        R.string.chat_create_chooser_carousel_hint
                    } else {
                        R.string.chat_create_chooser_carousel_hint_corporate
                    }

                    emptyHint.text = emptyHint.resources.getString(hintId)
                }
                .launchIn(scope)
        }

        // Closing the previous handle first keeps repeated attaches from leaving an earlier
        // reporting job running alongside the new one.
        jobHandle?.close()
        jobHandle = CloseableJob(
            reporter.reportBlockShowWhenPossible(rootView, host)
        )
    }
}
