package modalcontent

/** How a modal sheet is sized; without a [size] it takes the full height. */
public class ModalViewOptions(public val size: TaskExecutor?)
