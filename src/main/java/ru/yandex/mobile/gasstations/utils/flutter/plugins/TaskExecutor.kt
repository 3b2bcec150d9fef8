package ru.yandex.mobile.gasstations.utils.flutter.plugins

import plugin.ChannelPlugin
import ru.elranor.android.sdk.navigator.api.RouterHolder

/** A channel plugin that the station SDK keeps as its host's router while it is attached. */
abstract class TaskExecutor(channelName: String) : ChannelPlugin(channelName), RouterHolder
