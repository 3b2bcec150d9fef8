package features

/** Whether the chat list's experiment is on for this user. */
class ChatListFeatureToggle(val enabled: Boolean)
