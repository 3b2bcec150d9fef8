package com.yandex.messaging.ui.chatlist.banner

/** What decides whether the chat list asks the user to approve their name: shared by the banners and the actions. */
class NameApprovingBannerConditions
