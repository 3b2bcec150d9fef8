package voiceinput

/** What the VoiceMessageInput feature module offers the messenger once loaded: its input controller. */
interface VoiceMessageInputComponent : VoiceMessageInputController
