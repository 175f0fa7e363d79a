package com.ft.ftbms.model

class ConnectionStateObserver(val m: BleViewModel) {
    /**
     * Suspends while the state flow runs; does nothing when no connection exists.
     */
    suspend fun observe() {
        // observe connection states
        m.connection?.connectionStateWithStatus?.collect(ConnectionStateCollector(m))
    }
}
