/*
 * Gives short top-level names to image resource IDs from the generated R.mipmap class. Each value
 * is a plain Int fixed at build time, not a loaded image, so callers still pass it to a resource
 * loader to draw it.
 */
package com.ft.ftbms.ui.theme

import com.ft.ftbms.R

val homeIcon = R.mipmap.home
val prodIcon = R.mipmap.prod
val myIcon = R.mipmap.my
val bgImg = R.mipmap.bg
val socImg = R.mipmap.soc2
val bleIcon = R.mipmap.ble
val searchIcon = R.mipmap.search
val scanIcon = R.mipmap.ic_scan
val settingIcon = R.mipmap.settings
val warningIcon = R.mipmap.warning
val runningIcon = R.mipmap.running
val batteryIcon = R.mipmap.battery
val login_logo = R.mipmap.login_logo
/**
 * socP0 through socP6 point at images named for the bands 0, 1–20, 21–40, 41–60, 61–80, 81–99 and
 * 100; choosing one from a value is left to callers.
 */
val socP0 = R.mipmap.soc_0
val socP1 = R.mipmap.soc_1_20
val socP2 = R.mipmap.soc_21_40
val socP3 = R.mipmap.soc_41_60
val socP4 = R.mipmap.soc_61_80
val socP5 = R.mipmap.soc_81_99
val socP6 = R.mipmap.soc_100
val tableImg = R.mipmap.table
val barImg = R.mipmap.bar
val tempImg = R.mipmap.temp
val maxIcon = R.mipmap.max
val minIcon = R.mipmap.min
val arrow = R.mipmap.arrow
val closeBtn = R.mipmap.close
val openBtn = R.mipmap.open
val s1Icon = R.mipmap.s1
val s2Icon = R.mipmap.s2
val s3Icon = R.mipmap.s3
val s4Icon = R.mipmap.s4
val s5Icon = R.mipmap.s5
val s6Icon = R.mipmap.s6
val s7Icon = R.mipmap.s7
val s8Icon = R.mipmap.s8
val s9Icon = R.mipmap.s9
