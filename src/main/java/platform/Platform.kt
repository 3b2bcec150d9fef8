package platform

import android.os.Build

/** Whether ImageSpan.ALIGN_CENTER exists here (API 29 and later). */
fun supportsCenteredImageSpan(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
