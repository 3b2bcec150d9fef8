package videoplayer

/** What the VideoPlayer feature module offers the messenger once loaded. */
interface VideoPlayerComponent
