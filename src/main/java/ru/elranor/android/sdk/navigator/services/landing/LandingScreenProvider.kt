package ru.elranor.android.sdk.navigator.services.landing

import com.github.terrakok.cicerone.Screen
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen

/** The page a station's landing button opens: its shortcut's landing page, with its title. */
object LandingScreenProvider {
    fun getScreen(stationInfo: StationInfo): Screen? =
        stationInfo.tab?.landing?.takeIf { !it.shotcutUrl.isNullOrBlank() }?.let { WebBottomScreen(it.shotcutUrl!!, it.title) }
}
