package viewcontainer

import modal.ModalContainer
import modal.ModalViewOptions

/** How the home container holds a view it opens: as a sheet ([ModalKind]) or over the whole screen ([SimpleKind]). */
internal sealed class ModalContainerKind

internal class ModalKind(val options: ModalViewOptions? = null, val paddingTop: Int = 0) : ModalContainerKind()

internal class SimpleKind(val isSlideAnimationEnabled: Boolean = false) : ModalContainerKind()

/** One holder on the container's stack, tagged with the kind of page it shows. */
internal class ViewEntry(val view: ModalContainer, val tag: String)
