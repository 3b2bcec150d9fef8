package ru.elranor.android.sdk.navigator.services.bannerInfo

import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse

/** The host's banner slot: told the current banners, or null when there are none. */
fun interface BannerInfoListener {
    fun onBannerInfo(info: BannerInfoResponse?)
}
