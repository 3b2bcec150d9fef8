/*
 * Shows a title and a subtitle, with an optional back button and a sound control button that can
 * sit on either side. Whenever the back button or the current sound button is visible, both texts
 * get the same 56dp padding on each side. That padding is recomputed when the back handler or the
 * sound click handler changes and when visibility changes. The soundButton field points to
 * whichever sound button is currently in use, and every sound-related call acts on that one.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import metrics.Dimens
import clicks.onClick
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.isVisible
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

class TitleHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var soundButton: SoundControlButton
    /**
     * Width reserved for a side button, and used as symmetric padding so the title text never runs
     * under it.
     */
    private val backButtonSizePx = (56 * Dimens.density).toInt()

    var onBackClick: (() -> Unit)? = null
        set(value) {
            field = value
            // A null handler hides the back button, and the padding is recomputed to match.
            findViewById<AppCompatImageView>(R.id.tankerBackIv).setVisible(value != null)
            updatePadding()
        }

    init {
        inflate(context, R.layout.tanker_view_title_header, this)
        findViewById<AppCompatImageView>(R.id.tankerBackIv).onClick { onBackClick?.invoke() }
        soundButton = findViewById(R.id.tankerSoundButtonLeft)
    }

    private fun updatePadding() {
        val sidePadding = when {
            findViewById<AppCompatImageView>(R.id.tankerBackIv).isVisible() -> backButtonSizePx
            // The padding is the same on both sides regardless of which side the visible button is
            // on.
            soundButton.isVisible() -> backButtonSizePx
            else -> 0
        }
        findViewById<TextView>(R.id.tankerTitleTv).setPadding(sidePadding, 0, sidePadding, 0)
        findViewById<TextView>(R.id.subtitleTv).setPadding(sidePadding, 0, sidePadding, 0)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updatePadding()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<TextView>(R.id.tankerTitleTv).isEnabled = enabled
        findViewById<TextView>(R.id.subtitleTv).isEnabled = enabled
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tankerTitleTv).apply {
            text = title
            // Null or blank text hides the view instead of leaving an empty line.
            setVisible(title.isNullOrBlank().not())
        }
    }

    fun setSubtitle(subIitle: String?) {
        findViewById<TextView>(R.id.subtitleTv).apply {
            text = subIitle
            setVisible(subIitle.isNullOrBlank().not())
        }
    }

    fun setSoundButtonState(buttonState: SoundControlButton.State) {
        soundButton.state = buttonState
    }

    /**
     * This hides the old button and changes only the reference. It does not show the new button or
     * move the state or click handler set earlier, so call it before setSoundButtonState and
     * setOnSoundButtonClick.
     */
    fun setSoundButtonPositionState(positionState: SoundButtonPositionState) {
        soundButton.hide()
        soundButton = when (positionState) {
            SoundButtonPositionState.Left -> findViewById(R.id.tankerSoundButtonLeft) as SoundControlButton
            SoundButtonPositionState.Right -> findViewById(R.id.tankerSoundButtonRight) as SoundControlButton
        }
    }

    fun setOnSoundButtonClick(command: ((SoundControlButton.State) -> Unit)?) {
        // The padding is recomputed after the handler is assigned, so the text insets follow the
        // button's current visibility.
        soundButton.onClick = command
        updatePadding()
    }

    enum class SoundButtonPositionState {
        Left,
        Right
    }
}
