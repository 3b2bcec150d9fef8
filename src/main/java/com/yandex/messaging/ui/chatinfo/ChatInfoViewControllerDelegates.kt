/*
 * Navigation extensions that pass the delegate's chat request and channel to the router, opening
 * either the participants list or the starred-messages list.
 */
package com.yandex.messaging.ui.chatinfo

import args.ParticipantsArguments
import starredlist.StarredListDeps

fun ChatInfoNavigationDelegate.onParticipantsButtonTapped() {
    router.openParticipants(
        ParticipantsArguments(chatRequest, channel)
    )
}

fun ChatInfoNavigationDelegate.onStarredList() {
    router.openStarredList(StarredListDeps(chatRequest, channel))
}
