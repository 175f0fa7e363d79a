package com.ft.ftbms.utils

/**
 * Decodes the reply to readCellInfoCommand (01 03 00 76 00 77): 01 03 EE, 238 data bytes, CRC.
 * Multi-byte values are little-endian.
 *
 * analysisExt reads from data byte 0 (the list after the 3 header bytes):
 * | offset | bytes | field         | decoding                          |
 * |--------|-------|---------------|-----------------------------------|
 * | 0      | 2     | curtCaliGain  | LE16 / 1000 (1000 = 1.0)          |
 * | 2      | 1     | keyWkEn       | 1 enabled, 0 disabled             |
 * | 3      | 1     | auSleepEn     | 1 enabled, 0 disabled             |
 * | 4      | 2     | idleSleepT    | LE16, minutes                     |
 * | 6      | 2     | chargeReqCurt | LE16 / 10 (A)                     |
 * | 8      | 4     | actCap        | LE32 / 100 (AH)                   |
 * | 12     | 2     | -             | reserved, 0                       |
 *
 * analysisState reads from data byte 14 (offsets below are relative to it, data byte = 14 + offset):
 * | offset | bytes | field           | decoding                                      |
 * |--------|-------|-----------------|-----------------------------------------------|
 * | 0      | 1     | soc             | percent                                       |
 * | 1      | 1     | soh             | percent                                       |
 * | 2      | 2     | recycleCnt      | LE16, cycles                                  |
 * | 4      | 1     | dsgOn           | discharge MOS, 1 on, 0 off                    |
 * | 5      | 1     | chargeOn        | charge MOS, 1 on, 0 off                       |
 * | 6      | 2     | sysAlarmFlgBits | LE16 word, expanded to 16 entries, bit 0 first |
 * | 8      | 1     | lockStatus      | 1 open, 0 closed                              |
 * | 9      | 1     | chargeSwitch    | 1 on, 0 off                                   |
 * | 10     | 1     | dischargeSwitch | 1 on, 0 off                                   |
 * | 11     | 213   | -               | reserved, 0 (up to data byte 237)             |
 *
 * Alarm bits: 0 cell over-voltage, 1 cell under-voltage, 3 pack over-voltage, 4 pack under-voltage,
 * 5 charge over-current, 6/7 discharge over-current 1/2, 8 short circuit, 9/10 charge over/under
 * temperature, 11/12 discharge over/under temperature.
 */
object BleStateUtils {

    fun socAndSoh(state: BmsState, data: List<String>, index: Int) {
        state.soc = Integer.parseInt(data[index], 16)
        state.soh = Integer.parseInt(data[index + 1], 16)
    }

    fun recycleCnt(state: BmsState, data: List<String>, index: Int) {
        state.recycleCnt = BleUtils.hexStringToInt(data, index, 2)
    }

    fun dsgOnAndChargeOn(state: BmsState, data: List<String>, index: Int) {
        state.dsgOn = Integer.parseInt(data[index], 16)
        state.chargeOn = Integer.parseInt(data[index + 1], 16)
    }

    fun sysAlarmFlgBits(state: BmsState, data: List<String>, index: Int) {
        // "05","00" gives 5, which is [1, 0, 1, 0, ...] (16 entries).
        val flags = BleUtils.hexStringToInt(data, index, 2)
        state.sysAlarmFlgBits = (0 until 16).map { (flags shr it) and 1 }
    }

    fun lockStatus(state: BmsState, data: List<String>, index: Int) {
        state.lockStatus = Integer.parseInt(data[index], 16)
    }

    fun chargeAndDischargeSwitch(state: BmsState, data: List<String>, index: Int) {
        state.chargeSwitch = Integer.parseInt(data[index], 16)
        state.dischargeSwitch = Integer.parseInt(data[index + 1], 16)
    }

    fun curtCaliGain(state: BmsState, data: List<String>, index: Int) {
        // "e8","03" gives 1000, which is 1.0.
        state.curtCaliGain = BleUtils.hexStringToInt(data, index, 2) / 1000f
    }

    fun keyWkEnAndAuSleepEn(state: BmsState, data: List<String>, index: Int) {
        state.keyWkEn = Integer.parseInt(data[index], 16)
        state.auSleepEn = Integer.parseInt(data[index + 1], 16)
    }

    fun idleSleepT(state: BmsState, data: List<String>, index: Int) {
        state.idleSleepT = BleUtils.hexStringToInt(data, index, 2)
    }

    fun chargeReqCurt(state: BmsState, data: List<String>, index: Int) {
        state.chargeReqCurt = BleUtils.hexStringToInt(data, index, 2) / 10f
    }

    fun actCap(state: BmsState, data: List<String>, index: Int) {
        // "10","27","00","00" gives 10000, which is 100.0 AH.
        state.actCap = BleUtils.hexStringToInt(data, index, 4) / 100f
    }

    /**
     * data starts at data byte 14 of the reply. A short list keeps the fields parsed before it.
     */
    fun analysisState(data: List<String>): BmsState {
        val state = BmsState()
        var index = 0
        try {
            socAndSoh(state, data, index)
            index += 2
            recycleCnt(state, data, index)
            index += 2
            dsgOnAndChargeOn(state, data, index)
            index += 2
            sysAlarmFlgBits(state, data, index)
            index += 2
            lockStatus(state, data, index)
            index += 1
            chargeAndDischargeSwitch(state, data, index)
        } catch (e: Exception) {
            LogUtils.e("WH", "analysisState:$e")
        }
        return state
    }

    /**
     * data starts at data byte 0 of the reply. Fills the configuration fields of state and
     * returns it.
     */
    fun analysisExt(state: BmsState, data: List<String>): BmsState {
        var index = 0
        try {
            curtCaliGain(state, data, index)
            index += 2
            keyWkEnAndAuSleepEn(state, data, index)
            index += 2
            idleSleepT(state, data, index)
            index += 2
            chargeReqCurt(state, data, index)
            index += 2
            actCap(state, data, index)
        } catch (e: Exception) {
            LogUtils.e("WH", "analysisExt:$e")
        }
        return state
    }
}
