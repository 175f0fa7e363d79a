/*
 * Holds one product's attributes in an immutable data class. Every field is nullable and defaults
 * to null, so an instance can be built from any subset of named values.
 */
package com.ft.ftbms

/**
 * As a data class it gets value-based equals, hashCode, toString and copy. Figures such as current
 * are kept as strings, and each Boolean flag may be true, false or null.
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
    val series: String? = null,
    val uncharge: String? = null,
    val maxcharge: String? = null,
    val canBus: Boolean? = null,
    val oneWire: Boolean? = null,
    val rs485: Boolean? = null,
    val firmUpdate: Boolean? = null,
    val canBusAddrNum: String? = null,
    val communicate: String? = null,
    val btDectectiveRange: String? = null,
    val comment: String? = null,
    val gpsUpload: Boolean? = null,
    val circuitProtect: Boolean? = null,
    val app: String? = null,
)
