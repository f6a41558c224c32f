package com.beltara.datacollection

/**
 * Does nothing when invoked; usable wherever a () -> Unit is required.
 */
private object ThanksNextEmptyLambda : () -> Unit {
    override fun invoke() {}
}
