// The start: runs the app under Robolectric, its host here, as a user would start it on a phone.
package com.ft.ftbms.stubs

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ft.ftbms.MainActivity
import com.ft.ftbms.texts
import com.ft.ftbms.windowSemantics
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * Does the host's part and no more: grants the runtime permissions and turns Bluetooth on as a
 * user would, sets the stand-ins going (the simulated BMS advertising, the login backend, the
 * camera, ML Kit's context as its init provider would, the barcode and picture shadows), launches
 * MainActivity, then prints the texts on the screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBarcodeScanning::class, ShadowMediaImages::class])
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA
        )
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        FakeCamera.install(app)
        MlKitContext.initializeIfNeeded(app)
        val bms = SimulatedBms().apply { start() }
        val login = LoginServer()
        System.setProperty("ftbms.api", login.start())
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                repeat(100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    Thread.sleep(20)
                }
                val roots = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
                windowSemantics().forEach { println(it.texts().joinToString("\n")) }
                screenshot(roots, File("target/screenshots/start.png"))
            }
        } finally {
            bms.stop()
            login.stop()
            FakeCamera.uninstall()
        }
    }

    /** Draws every window at its place on the screen, the activity first and its dialogs above. */
    private fun screenshot(roots: List<View>, file: File) {
        val bitmap = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEachIndexed { i, view ->
            // Dialog windows are centred on the screen.
            val x = if (i == 0) 0 else (bitmap.width - view.width) / 2
            val y = if (i == 0) 0 else (bitmap.height - view.height) / 2
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
