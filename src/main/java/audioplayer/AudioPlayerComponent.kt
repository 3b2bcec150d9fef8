package audioplayer

/** What the AudioPlayer feature module offers the messenger once loaded. */
interface AudioPlayerComponent
