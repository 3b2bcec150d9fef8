package storyurl

import android.net.Uri

/** The stories page that opens when neither the request nor the settings name one. */
class StoryUrlProvider(val url: Uri)
