package typing

/** What the user is doing in a chat's input, as the chat's members are told. */
enum class TypingState { TYPING, RECORDING_VOICE }
