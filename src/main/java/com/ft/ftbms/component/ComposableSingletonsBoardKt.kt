package com.ft.ftbms.component

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$BoardKt` {
    internal val lambda_1: @Composable LazyGridItemScope.(Int) -> Unit = {
        BatteryCell(3.15f)
    }

    internal val lambda_2: @Composable () -> Unit = {
        SocBoard()
    }

    internal val lambda_3: @Composable () -> Unit = {
        BatterCells()
    }
}
