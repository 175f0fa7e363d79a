/*
 * Derives screen-level UI flags and the toolbar title from the current navigation destination.
 * Each route is identified by its class's canonical name, which is compared with
 * destination.route. navRouter holds the route objects whose screens show the bottom navigation. A
 * null destination leaves all four states untouched.
 */
package com.ft.ftbms

import androidx.compose.runtime.MutableState
import androidx.navigation.NavDestination
import com.ft.ftbms.utils.LogUtils

fun navigationEffect(
    destination: NavDestination?,
    navRouter: MutableList<Any>,
    showBottomNav: MutableState<Boolean>,
    runFlag: MutableState<Boolean>,
    showScan: MutableState<Boolean>,
    title: MutableState<String>
) {
    destination?.let {

        // Each route instance is turned into its runtime class name so it can be matched against
        // the destination's route string.
        val naviRoute = navRouter.map { route ->
            route::class.java.canonicalName
        }

        // Failures while updating the UI state are ignored
        runCatching {
            // If any step inside runCatching throws, states already assigned keep their new
            // values. A null route matches nothing, which hides the bottom navigation.
            naviRoute.contains(destination.route).let {
                LogUtils.info(msg = "${destination.route} $it")

                showBottomNav.value = it
            }

            // Only the LogRoute screen clears runFlag.
            runFlag.value = destination.route != LogRoute::class.java.canonicalName

            // The scan entry is hidden on six screens. The detail route is matched by its full
            // string because that route carries a type argument pattern, so it never equals a bare
            // class name.
            showScan.value = destination.route != AboutRoute::class.java.canonicalName
                    && destination.route != LoginRoute::class.java.canonicalName
                    && destination.route != ScanRoute::class.java.canonicalName
                    && destination.route != PrivacyRoute::class.java.canonicalName
                    && destination.route != ProductRoute::class.java.canonicalName
                    && destination.route != "com.ft.ftbms.ProductDetailRoute/{type}"

            // For example, DashboardRoute gets its fixed title, while any route not listed, such
            // as ScanRoute or the product detail route, falls to the default.
            title.value = when(destination.route){
                DashboardRoute::class.java.canonicalName-> "运行状态"
                WarnRoute::class.java.canonicalName-> "报警状态"
                BatteryRoute::class.java.canonicalName-> "电池信息"
                SettingRoute::class.java.canonicalName-> "参数设置"
                ProductRoute::class.java.canonicalName-> "产品"
                MyRoute::class.java.canonicalName-> "我的"
                LogRoute::class.java.canonicalName-> "事件日志"
                PrivacyRoute::class.java.canonicalName-> "隐私政策"
                AboutRoute::class.java.canonicalName-> "关于我们"
                LoginRoute::class.java.canonicalName-> "登录"
                else->"首页"
            }
            LogUtils.info(msg = "title:${title.value}")
        }
    }
}
