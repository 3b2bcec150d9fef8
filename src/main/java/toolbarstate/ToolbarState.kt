package toolbarstate

import badgestate.BadgeState

/** What the pay screens' toolbar shows: the user's avatar and Plus points badge. */
data class ToolbarState(val avatarState: ToolbarAvatarState, val badgeState: BadgeState)

sealed interface ToolbarAvatarState {
    data class Avatar(val avatar: String, val plusStroked: Boolean) : ToolbarAvatarState
    object Empty : ToolbarAvatarState
}
