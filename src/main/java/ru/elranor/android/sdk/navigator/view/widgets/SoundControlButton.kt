/*
 * Shows a round sound button whose icon, visibility and pulse animation follow its state, inflated
 * from a layout in init. Setting state swaps the icon, or hides the view for Hidden, and onClick
 * receives the state current at the moment of the click.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import ru.elranor.utils.extensions.gone
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R

class SoundControlButton(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    enum class State {
        Enable, Disable, Restart, Hidden;
    }

    /**
     * The listener reads state when a click happens, not when onClick is assigned.
     */
    var onClick: ((State) -> Unit)? = null
        set(value) {
            field = value
            setOnClickSingleListener {
                value?.invoke(state)
            }
        }

    /**
     * The initial Hidden value is written to the field without running this setter, so the view
     * starts with whatever visibility its layout gives it.
     */
    var state: State = State.Hidden
        set(value) {
            field = value
            val icon = when (value) {
                State.Enable -> R.drawable.tanker_ic_volume_off
                State.Disable -> R.drawable.tanker_ic_volume_on
                State.Restart -> R.drawable.tanker_ic_refresh
                State.Hidden -> null
            }

            icon?.let {
                visible()
                findViewById<AppCompatImageView>(R.id.soundActionIv).setImageResource(it)
                // Only Disable pulses the background; the other visible states stop any running
                // pulse.
                if (value == State.Disable) {
                    val animation: Animation =
                        AnimationUtils.loadAnimation(context, R.anim.pulse)
                    findViewById<View>(R.id.soundBgView).startAnimation(animation)
                } else {
                    findViewById<View>(R.id.soundBgView).clearAnimation()
                }
            } ?: gone()
        }

    /**
     * The setter looks up child views by id, so state must not be set before this inflation.
     */
    init {
        inflate(context, R.layout.tanker_sound_button, this)
    }
}
