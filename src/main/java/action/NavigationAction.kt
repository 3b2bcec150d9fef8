package action

/** Where a link or message of the home page leads: the result of an action converter, taken by the action router. */
interface NavigationAction
