package sound

import ru.elranor.android.sdk.navigator.Constants.SoundButtonClickEvent
import ru.elranor.android.sdk.navigator.view.widgets.SoundControlButton

/** The analytics event of a tap on the sound button in [state]; a hidden button has none. */
internal fun toEvent(state: SoundControlButton.State): SoundButtonClickEvent? = when (state) {
    SoundControlButton.State.Enable -> SoundButtonClickEvent.Enable
    SoundControlButton.State.Disable -> SoundButtonClickEvent.Disable
    SoundControlButton.State.Restart -> SoundButtonClickEvent.Restart
    SoundControlButton.State.Hidden -> null
}
