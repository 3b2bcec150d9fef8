/*
 * Builds the global search screen's views in code, without a layout file. A top row holds back,
 * the query field taking the spare width, clear and search. Below it, a frame stacks the results
 * list with the empty, error and loading views centred over it. Clear, empty, error and loading
 * start hidden, and nothing here shows them, so their visibility is switched by callers.
 */
package searchui

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

/**
 * The global search screen: a bar with back, the query, clear and search, and under it the results,
 * or what stands in their place (nothing found, an error, the progress of a search).
 */
class GlobalSearchUi(activity: Activity) : ScreenUi {

    /** The query's field: back, while it has the keyboard, goes to [setOnBackClickListener]'s listener. */
    class SearchInput(context: Context) : AppCompatEditText(context) {
        /**
         * Null until a listener is set; until then back gets the field's default handling.
         */
        private var onBack: (() -> Unit)? = null

        /**
         * Narrows the platform's nullable result, throwing IllegalStateException if it is ever
         * null, so callers get a non-null Editable.
         */
        override fun getText(): Editable = checkNotNull(super.getText())

        fun setOnBackClickListener(listener: () -> Unit) {
            onBack = listener
        }

        /**
         * Runs before the keyboard takes the key, so back reaches the listener instead of only
         * closing the keyboard. Only the key's release is consumed; the press and every other key
         * go to the default handling.
         */
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
            val listener = onBack
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && listener != null) {
                listener()
                return true
            }
            return super.onKeyPreIme(keyCode, event)
        }
    }

    /**
     * 12dp in pixels, truncated: at density 2.75 it is 33.
     */
    private val padding = (12 * activity.resources.displayMetrics.density).toInt()

    val backButton = ImageView(activity).apply {
        id = R.id.global_search_back_button
        setImageResource(R.drawable.msg_ic_back)
        setPadding(padding, padding, padding, padding)
    }

    val searchInput = SearchInput(activity).apply {
        id = R.id.global_search_input
        isSingleLine = true
    }

    val clearButton = ImageView(activity).apply {
        id = R.id.global_search_clear_button
        setImageResource(R.drawable.msg_ic_clear)
        setPadding(padding, padding, padding, padding)
        visibility = View.GONE
    }

    val searchButton = TextView(activity).apply {
        id = R.id.global_search_button
        setText(R.string.messaging_toolbar_search_input_text_hint)
        setTextColor(context.getColor(R.color.messaging_title_button_text))
        setPadding(padding, padding, padding, padding)
    }

    val resultsView = RecyclerView(activity).apply { id = R.id.global_search_results }

    val emptyResultsView = message(activity, R.string.global_search_nothing_found)

    val errorView = message(activity, R.string.global_search_error)

    val loadingView = ProgressBar(activity).apply { visibility = View.GONE }

    val rootView: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(backButton)
            // Zero width with weight 1 gives the field whatever width the buttons leave.
            addView(searchInput, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(clearButton)
            addView(searchButton)
        }, MATCH_PARENT, WRAP_CONTENT)
        // Later children draw on top, so the loading view, added last, covers the others when
        // shown.
        addView(FrameLayout(activity).apply {
            addView(resultsView, MATCH_PARENT, MATCH_PARENT)
            addView(emptyResultsView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(errorView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }, MATCH_PARENT, MATCH_PARENT)
    }

    override val root: View get() = rootView

    /**
     * Every message view starts hidden.
     */
    private fun message(activity: Activity, text: Int) = TextView(activity).apply {
        setText(text)
        visibility = View.GONE
    }
}
