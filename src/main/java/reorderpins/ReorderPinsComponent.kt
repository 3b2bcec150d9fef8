package reorderpins

/** The reorder pins screen's own component: it holds nothing. */
class ReorderPinsComponent
