package ru.elranor.android.sdk.navigator.models.data

import ru.elranor.android.sdk.navigator.TankerSdk

/** The map as the server needs to know it: its theme, sent with each request. */
class MapState {
    fun themeName(): String = if (TankerSdk.isDarkTheme) "dark" else "light"
}
