package theme

import androidx.annotation.StyleRes

/** The host's theme for the station SDK's screens (TankerSdk.themeConfig): its style, name and version. */
class ThemeConfig(@StyleRes val themeRes: Int, val name: String, val version: Int)
