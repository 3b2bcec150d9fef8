/*
 * Lets the internal code name the public KPassportStashCell type as StashCell.
 */
package com.yandex.passport.internal.stash

import com.yandex.passport.api.KPassportStashCell

typealias StashCell = KPassportStashCell
