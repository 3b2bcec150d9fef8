package sharing

import android.content.Context
import android.content.Intent
import java.io.File

/** Offers the text of [file] to the apps that take shared text (a chooser). */
fun shareFile(context: Context, file: File) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, file.name)
        .putExtra(Intent.EXTRA_TEXT, file.readText())
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
