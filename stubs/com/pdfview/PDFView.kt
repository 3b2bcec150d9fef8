// Stand-in for the PDF view library (com.pdfview, not served by Maven Central): an image view that shows
// the pages of a PDF file, rendered with the platform's PdfRenderer and stacked one under another.
package com.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.io.File

class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    var file: File? = null
        private set

    fun fromFile(file: File) = apply { this.file = file }

    /** Renders every page at the view's width (or the page's own width before layout); false when the file cannot be read. */
    fun show(): Boolean {
        val source = file ?: return false
        return try {
            ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    val pages = (0 until renderer.pageCount).map { index ->
                        renderer.openPage(index).use { page ->
                            val width = if (width > 0) width else page.width
                            val bitmap = Bitmap.createBitmap(width, maxOf(1, page.height * width / page.width), Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            bitmap
                        }
                    }
                    if (pages.isEmpty()) return false
                    val all = Bitmap.createBitmap(pages.maxOf { it.width }, pages.sumOf { it.height }, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(all)
                    var top = 0f
                    pages.forEach { canvas.drawBitmap(it, 0f, top, null); top += it.height }
                    setImageBitmap(all)
                    true
                }
            }
        } catch (e: Exception) {
            false
        }
    }
}
