package com.ft.ftbms

/**
 * Every field is nullable and defaults to null, so any subset can be supplied; null means the
 * value was not given.
 */
data class ProductMeta(
    val model: String? = null,
    val number: String? = null,
    val current: String? = null,
    val maxCurrent: String? = null,
    val can: Boolean? = null,
    val serial485: Boolean? = null,
    val bluetooth: Boolean? = null,
    val gps: Boolean? = null,
    val heat: Boolean? = null,
    val dataStore: Boolean? = null,
    val shortCircuit: Boolean? = null,
    val temperatureSensor: String? = null,
    val display: String? = null,
    val balanced: String? = null,
    val size: String? = null,
    val vehicle: String? = null,
    val powerModel: String? = null,
)
