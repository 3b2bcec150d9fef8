package utils

/** TankerToolbar's attributes: its title. */
val toolbarAttrs = intArrayOf(android.R.attr.title)
