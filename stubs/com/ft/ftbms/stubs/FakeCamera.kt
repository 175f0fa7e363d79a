// Stand-in for the phone's back camera (a camera device registered with Robolectric's camera service), used by the tests.
package com.ft.ftbms.stubs

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.time.Duration

/**
 * A back camera as CameraX finds it through the camera2 service: it opens and takes the preview
 * and analysis streams, but delivers no frames.
 */
object FakeCamera {
    /** Registers the camera; call it before the app first asks CameraX for its provider. */
    fun install(context: Context) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
            )
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            // Output formats by their internal codes: 0x22 PRIVATE (preview), 0x23 YUV (analysis),
            // 0x21 BLOB (still capture).
            set(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(0x22, Size(640, 480)).addOutputSize(0x22, Size(320, 240))
                    .addOutputSize(0x23, Size(640, 480)).addOutputSize(0x23, Size(320, 240))
                    .addOutputSize(0x21, Size(640, 480)).build()
            )
        }
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", chars)
    }

    /**
     * Shuts CameraX's process-wide provider down, so that the next test starts it afresh with its
     * own camera.
     */
    fun uninstall() {
        val done = ProcessCameraProvider.shutdown()
        val end = System.currentTimeMillis() + 10_000
        while (!done.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }
}
