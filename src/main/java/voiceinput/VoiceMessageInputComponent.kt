package voiceinput

/** What the VoiceMessageInput feature module offers the messenger once loaded. */
interface VoiceMessageInputComponent
