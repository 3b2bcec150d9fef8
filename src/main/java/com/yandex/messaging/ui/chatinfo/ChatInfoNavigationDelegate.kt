package com.yandex.messaging.ui.chatinfo

/** What the chat info's rows open, as the chat info's delegates name it. */
typealias ChatInfoNavigationDelegate = chatinfoscreen.ChatInfoDelegates
