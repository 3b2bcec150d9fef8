package launchparams

import com.yandex.plus.home.api.config.PlusHomeBundle

/** What the home page is opened with. */
data class PlusHomeLaunchParams(val bundle: PlusHomeBundle, val targetId: String?)
