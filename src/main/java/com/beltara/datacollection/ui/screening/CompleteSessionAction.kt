/*
 * Binds one finished screening session to a callback, giving a no-argument action that hands that
 * same session over each time it runs.
 */
package com.beltara.datacollection.ui.screening

import com.beltara.datacollection.ml.ScreeningSessionResult

/**
 * Passes the finished screening session to onComplete.
 */
internal class CompleteSessionAction(
    private val onComplete: (ScreeningSessionResult) -> Unit,
    private val session: ScreeningSessionResult
) : () -> Unit {
    override fun invoke() = onComplete(session)
}
