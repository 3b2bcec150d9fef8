package viewcontainer

/** A view that the home container stacks: the content of one of its holders. */
typealias ContainerContent = modal.ModalContent
