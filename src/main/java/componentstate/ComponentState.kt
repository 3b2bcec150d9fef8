package componentstate

import androidx.annotation.StyleRes

/** A pay screen's light and dark theme. */
data class ComponentState(@StyleRes val light: Int, @StyleRes val dark: Int)
