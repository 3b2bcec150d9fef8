/*
 * Builds the screen's views in code from the activity: a vertical LinearLayout holding the search
 * field, the progress view and the list in that order. The field and the list get the resource ids
 * sharing_search_input and sharing_list.
 */
package com.yandex.messaging.internal.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.ui.sharing.SharingBrickProgressBarFactory
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

/** The sharing screen's content: the search field, the search's progress and the list of chats and people. */
class SharingUi(activity: Activity) : ScreenUi {
    val searchEditText: EditText = AppCompatEditText(activity).apply {
        id = R.id.sharing_search_input
        // The field stays on one line, and the hint text shows while it is empty.
        isSingleLine = true
        setHint(R.string.messenger_global_search_hint_text)
    }

    val loadingView: View = SharingBrickProgressBarFactory(activity, 0, 0)

    val recyclerView = RecyclerView(activity).apply { id = R.id.sharing_list }

    override val root: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(searchEditText, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        addView(loadingView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        // Height 0 with weight 1 gives the list all the height that the field and the progress
        // view leave.
        addView(recyclerView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
    }
}
