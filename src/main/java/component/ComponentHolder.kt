package component

import androidx.annotation.StyleRes
import componentstate.ComponentState

/** The pay screens' themes (style resources) the host configured, for light and dark mode. */
class ComponentHolder(@StyleRes private val light: Int, @StyleRes private val dark: Int) {
    fun getState(): ComponentState = ComponentState(light, dark)
}
