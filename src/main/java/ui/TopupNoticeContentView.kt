/*
 * Inflates the top-up notice layout into itself and finds its views once, so callers reach the
 * image, texts, button, spinner and error block through one binding.
 */
package ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R

/** The top-up notice's content (layout/bank_sdk_topup_notice_content): the notice, its loading and its error. */
class TopupNoticeContentView(context: Context) : FrameLayout(context) {

    /**
     * Holds the six views from the inflated layout; it is built only in init.
     */
    class Binding(
        val topupNoticeImage: ImageView,
        val topupNoticeTitle: TextView,
        val topupNoticeText: TextView,
        val topupNoticeButton: BankButtonView,
        val topupNoticeLoading: ProgressBar,
        val topupNoticeError: LinearLayout
    )

    val binding: Binding

    init {
        // Attaching to this frame (true) has to come first, because findViewById below searches
        // only this view's children.
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_topup_notice_content, this, true)
        binding = Binding(
            findViewById(R.id.topupNoticeImage),
            findViewById(R.id.topupNoticeTitle),
            findViewById(R.id.topupNoticeText),
            findViewById(R.id.topupNoticeButton),
            findViewById(R.id.topupNoticeLoading),
            findViewById(R.id.topupNoticeError)
        )
    }
}
