/*
 * Collects the model's connection states; returns at once when there is no connection.
 */
package com.ft.ftbms.model

class ConnectionStateObserver(val model: BleViewModel) {
    suspend fun observe() {
        // observe connection states
        model.connection?.connectionStateWithStatus?.collect(ConnectionStateCollector(model))
    }
}
