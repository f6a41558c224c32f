/*
 * Marks the popUpTo target as inclusive, so the Login entry itself is also popped.
 */
package com.beltara.datacollection

import androidx.navigation.PopUpToBuilder

internal object PopUpToLoginInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
