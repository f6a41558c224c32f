/*
 * A single shared callback taking no arguments whose invocation does nothing.
 */
package com.beltara.datacollection

internal object IgnoreBackAction : () -> Unit {
    override fun invoke() {}
}
