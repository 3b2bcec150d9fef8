package ru.yandex.mobile.gasstations.utils.flutter.plugins

import plugin.ChannelPlugin

/** The channel on which the app tells the Dart side's navigator what to do, such as "clear_navigation_stack". */
class NavigationPlugin : ChannelPlugin("navigation_channel")
