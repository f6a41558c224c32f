package com.beltara.datacollection

/**
 * Marks the route and effect classes that sit on the app's experimental navigation and Compose
 * APIs, so that they are found in one search.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class OptInAppExperimentalApis
