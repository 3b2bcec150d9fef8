package listeners

/** A screen that takes the requisites form's actions. */
internal interface RequisiteActionsListener
