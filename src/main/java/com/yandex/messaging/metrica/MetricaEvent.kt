package com.yandex.messaging.metrica

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where a messenger screen was opened from, as its analytics events name it. */
sealed class MetricaEvent : Parcelable {
    /** Opened by the host application. */
    @Parcelize
    data class HostEvent(val hostName: String, val appId: String) : MetricaEvent()

    /** The chat list's banner that asks to write to colleagues. */
    @Parcelize
    data object WriteToColleaguesBanner : MetricaEvent()

    /** The chat list. */
    @Parcelize
    data object ChatList : MetricaEvent()

    /** The chat info screen. */
    @Parcelize
    data object ChatInfo : MetricaEvent()

    /** The starred messages screen. */
    @Parcelize
    data object ImportantScreen : MetricaEvent()

    /** A chat. */
    @Parcelize
    data object Chat : MetricaEvent()

    /** A chat's timeline. */
    @Parcelize
    data object Timeline : MetricaEvent()

    /** The media browser's links tab. */
    @Parcelize
    data object LinksBrowser : MetricaEvent()

    /** A file forwarded from the media browser. */
    @Parcelize
    data object FORWARD_FILE : MetricaEvent()

    /** A chat's participants list. */
    @Parcelize
    data object ChatParticipants : MetricaEvent()

    /** The global search screen. */
    @Parcelize
    data object GlobalSearch : MetricaEvent()

    /** Where a screen was opened within the chat info. */
    object Origin {
        /** A chat's participants list. */
        @Parcelize
        data object PARTICIPANTS : MetricaEvent()
    }

    /** The chat list's menu of a chat. */
    object ChatMenu {
        /** One of its items. */
        @Parcelize
        data object ITEM_CLICKED : MetricaEvent()
    }

    /** Where the settings screen opened another. */
    object ProfileSource {
        /** The feedback row. */
        @Parcelize
        data object FEEDBACK : MetricaEvent()
    }

    /** The messenger's own screens that open others, as analytics names them. */
    enum class SettingsMetricaKeys { SETTINGS }

    /** Where an action of the messenger came from. */
    enum class Source {
        Default;

        /** The new chat screen. */
        @Parcelize
        data object newChat : MetricaEvent()
    }
}
