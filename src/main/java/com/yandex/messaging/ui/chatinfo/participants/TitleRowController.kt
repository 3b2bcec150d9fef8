/*
 * Adds an add-member-or-admin button to a RecyclerView and shows or hides it from a
 * ButtonBehaviour's visibility flow. An AddButtonDecoration and an AddButtonTouchListener are
 * attached in init and share one bounds Rect. Each visibility value is copied to both of them, and
 * then the list is invalidated. detach() must be called to cancel the collection and to remove
 * both from the RecyclerView.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import buttons.ButtonBehaviour
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import ru.yandex.mobile.gasstations.R
import scopes.CoroutineScopes
import titlerow.AddButtonDecoration
import titlerow.AddButtonTouchListener
import typeface.TypefaceProvider

internal class TitleRowController(
    private val recyclerView: RecyclerView,
    buttonTextColor: Int,
    coroutineScopes: CoroutineScopes,
    private val buttonBehaviour: ButtonBehaviour,
    typefaceProvider: TypefaceProvider,
    decorationFilter: (RecyclerView.ViewHolder) -> Boolean
) {
    private val decoration: AddButtonDecoration

    private val touchListener: AddButtonTouchListener

    private val scope: CoroutineScope

    init {
        // Both the decoration and the touch listener get this same Rect instance, so they share
        // one set of button bounds.
        val buttonBoundsHolder = Rect()

        val context = recyclerView.context

        // When buttonBehaviour.titleRes is null, the add-member-or-admin string is used as the
        // button title.
        decoration = AddButtonDecoration(
            context,
            buttonTextColor,
            buttonBehaviour.titleRes ?: R.string.mesaging_chat_info_add_member_or_admin,
            typefaceProvider,
            buttonBoundsHolder,
            decorationFilter
        )

        // Clicks are passed to buttonBehaviour, so the behaviour alone decides what a tap does.
        touchListener = AddButtonTouchListener(context, buttonBoundsHolder) {
            buttonBehaviour.onButtonClick()
        }

        // This scope owns the visibility collection started below, and detach() cancels it.
        scope = coroutineScopes.createScope(true)

        recyclerView.addItemDecoration(decoration)
        recyclerView.addOnItemTouchListener(touchListener)

        // The decoration and the listener get the same flag on every emission, then invalidate()
        // redraws the list with the new state.
        buttonBehaviour
            .canShow()
            // Keep the button hidden until the first visibility value arrives.
            .onStart {
                decoration.isButtonVisible = false
                touchListener.isButtonVisible = false
                recyclerView.invalidate()
            }
            .onEach { isButtonVisible ->
                decoration.isButtonVisible = isButtonVisible
                touchListener.isButtonVisible = isButtonVisible
                recyclerView.invalidate()
            }
            .launchIn(scope)
    }

    fun detach() {
        // scope is created only in init, so this controller cannot be reattached after detach().
        scope.coroutineContext.cancel()
        recyclerView.removeItemDecoration(decoration)
        recyclerView.removeOnItemTouchListener(touchListener)
    }
}
