package stories

/** Told when a story page asks to close the stories (CLOSE_STORIES). */
interface StoryEventListener {
    fun onCloseStories()
}
