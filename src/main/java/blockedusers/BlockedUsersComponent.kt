package blockedusers

import di.ActivityComponentImpl

/** The blocked users screen's parts, for the messenger activity's profile. */
class BlockedUsersComponent(val brick: BlockedUsersBrick) {

    class Builder(private val component: ActivityComponentImpl) {
        fun build() = BlockedUsersComponent(BlockedUsersBrick(component.activity, component.profileComponent))
    }
}
