package com.ft.ftbms.utils

import kotlinx.serialization.Serializable

/**
 * State and configuration read with readCellInfoCommand (see BleStateUtils for the byte layout).
 * Every field is nullable and defaults to null, so BmsState() is the empty start state and a short
 * reply leaves the fields after the failing one unset.
 */
@Serializable
data class BmsState (
    var soc: Int? = null,
    var soh: Int? = null,
    var recycleCnt: Int? = null,
    // MOS states: 1 on, 0 off
    var dsgOn: Int? = null,
    var chargeOn: Int? = null,
    // One 0/1 entry per alarm bit, bit 0 first
    var sysAlarmFlgBits: List<Int>? = null,

    var curtCaliGain: Float? = null,
    var keyWkEn: Int? = null,
    var auSleepEn: Int? = null,
    var idleSleepT: Int? = null,
    var chargeReqCurt: Float? = null,
    var actCap: Float? = null,

    // 1 open, 0 closed
    var lockStatus: Int? = null,
    // 1 on, 0 off
    var chargeSwitch: Int? = null,
    var dischargeSwitch: Int? = null,
)
