package intents

import android.content.Intent
import android.net.Uri

/** The intent that opens [uri] in the app that handles it. */
fun intentFor(uri: Uri): Intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
