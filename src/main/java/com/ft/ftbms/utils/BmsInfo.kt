/*
 * Holds one mutable record of identity, hardware, firmware, measurement, cell list and port
 * settings fields, every one nullable and defaulting to null, so a partly known record can be
 * built empty and filled in field by field.
 */
package com.ft.ftbms.utils

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization generate a serializer; because each property has a default, input
 * missing a key decodes to null instead of failing, and data-class equality compares every field,
 * including list contents.
 */
@Serializable
data class BmsInfo (
    var saAdd: Int? = null,
    var sn :  String? = null,
    var switchSerial: Int? = null,
    var hwTypeName :  String? = null,
    var prTypeName :  String? = null,
    var hwVer: Int? = null,
    var madeDate :  String? = null,
    var devName :  String? = null,
    var devPwd: String? = null,
    var switchType: Int? = null,
    var batTempNum: Int? = null,
    var mosTempNum: Int? = null,
    var balaTempNum: Int? = null,
    var minCells: Int? = null,
    var maxCells: Int? = null,
    var maxCurt: Float? = null,
    var bootVer: Int? = null,
    var binVer: Int? = null,
    var ticks: Int? = null,
    var rstTimes: Int? = null,
    var cellsNum: Int? = null,
    var batType: Int? = null,

    var sysVol: Float?= null,
    var sysCurt: Float? = null,
    var power : Float? = null,
    var cellVols: MutableList<Float>? = null,
    var maxVolInd: Int? = null,
    var minVolInd: Int? = null,
    var mosTemp: Float? = null,
    var balanceTemp: Float? = null,
    var batTemps: MutableList<Float>? = null,
    var minTempInd: Int? = null,
    var maxTempInd: Int? = null,

    var rs485: Int? = null,
    var rs485Baud: Int? = null,
    var can: Int? = null,
    var canBaud: Int? = null,
)
