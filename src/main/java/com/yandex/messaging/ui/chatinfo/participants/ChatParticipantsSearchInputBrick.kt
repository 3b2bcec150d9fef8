/*
 * Wraps a search field and publishes its text through searchQuery: the trimmed text while it is
 * not blank, and null while it is empty or whitespace only. The clear button is shown only while
 * there is text. Clearing the field goes back through the same text listener, which hides the
 * button and resets the query. On attach, the hint comes from params when one is given; otherwise
 * it follows the current organization stream within brickScope.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import com.yandex.bricks.Brick
import com.yandex.dsl.views.onClick
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import organizations.GetCurrentOrganizationUseCase
import ru.yandex.mobile.gasstations.R
import textwatchers.doOnTextChanged

internal class ChatParticipantsSearchInputBrick(
    activity: Activity,
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val params: Params,
) : Brick() {

    internal data class Params(@StringRes val hintRes: Int? = null)

    private val rootView = inflate<View>(activity, R.layout.msg_chat_participants_search_input)
    private val input = rootView.findViewById<EditText>(R.id.input)
    val progress = rootView.findViewById<View>(R.id.progress)
    private val clearButton = rootView.findViewById<View>(R.id.clear)

    val searchQuery = MutableStateFlow<String?>(null)

    init {
        input.doOnTextChanged { _, text ->
            if (text.isNullOrBlank()) {
                clearButton.visibility = View.GONE
                searchQuery.value = null
            } else {
                clearButton.visibility = View.VISIBLE
                // Because the text is trimmed, " bob " and "bob" publish the same value, and
                // MutableStateFlow skips equal values, so adding spaces emits nothing new.
                searchQuery.value = text.trim().toString()
            }
        }
        clearButton.onClick {
            // Only the text is cleared here; the text listener above then sets the query to null
            // and hides this button.
            input.text.clear()
        }
    }

    override fun getView() = rootView

    override fun onBrickAttach() {
        super.onBrickAttach()
        val hintRes = params.hintRes
        if (hintRes != null) {
            input.hint = input.resources.getString(hintRes)
        } else {
            // The collection is bound to brickScope. The hint is set again on each emission: an
            // emitted 0 selects the plain hint, and any other value selects the corporate hint.
            getCurrentOrganizationUseCase().onEach { organization ->
                input.hint = input.resources.getString(
                    if (organization == 0L) {
                        R.string.msg_chat_members_search_hint
                    } else {
                        R.string.msg_chat_members_search_hint_corporate
                    }
                )
            }.launchIn(brickScope)
        }
    }
}
