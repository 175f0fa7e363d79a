/*
 * Checks under Robolectric that the app's QR scan screen connects to a device. The rule chain
 * first applies HostRule's prefs, permissions and Bluetooth state. It then starts the simulated
 * BMS, the temporary folder, and the fake camera with ML Kit's context. MainActivity launches
 * last, so it sees all of these. Each test opens the scan screen from the add button. One test
 * waits for CameraX to open the back camera and compares the torch icon's pixels. The other
 * answers the photo picker with PNG files, which the shadows load and decode with ZXing.
 */
package com.ft.ftbms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.VibratorManager
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.ft.ftbms.stubs.FakeCamera
import com.ft.ftbms.stubs.ShadowBarcodeScanning
import com.ft.ftbms.stubs.ShadowMediaImages
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Connect by QR code: the + opens the camera scan screen, a picked picture's code connects. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBarcodeScanning::class, ShadowMediaImages::class])
class ScanTest {
    private val device = BmsRule()
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Installs the camera before the compose rule launches the activity, because FakeCamera must
     * be registered before the app first asks CameraX for its provider.
     */
    private val phone = object : ExternalResource() {
        override fun before() {
            FakeCamera.install(context)
            // What ML Kit's init provider does on a phone.
            MlKitContext.initializeIfNeeded(context)
        }

        override fun after() = FakeCamera.uninstall()
    }
    private val files = TemporaryFolder()

    /**
     * RuleChain runs before() from the outer rule inward and after() in reverse, so MainActivity
     * closes before the camera provider shuts down and the BMS stops advertising.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(HostRule()).around(device).around(files).around(phone).around(rule)

    /** The photo and torch buttons, in that order, beside the screen's caption. */
    private fun scanButtons() = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("扫描二维码")))

    private fun openScanScreen() {
        rule.onNodeWithContentDescription("Add button").performClick()
        rule.awaitText("扫描二维码")
    }

    @Test
    fun plusOpensTheCameraAndTheTorchButtonFlipsItsIcon() {
        openScanScreen()
        val provider = ProcessCameraProvider.getInstance(context).get()
        // FakeCamera delivers no frames, so the camera path never decodes anything; this only
        // waits until CameraX reports the back camera OPEN.
        rule.await { provider.getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).cameraState.value?.type == CameraState.Type.OPEN }

        // Index 1 relies on the photo button coming first among the clickable siblings of the
        // caption.
        val torch = scanButtons()[1]
        val off = iconPixels(torch.fetchSemanticsNode().boundsInWindow)
        torch.performClick()
        // Lets the recomposition draw before iconPixels captures the window.
        rule.waitForIdle()
        val on = iconPixels(torch.fetchSemanticsNode().boundsInWindow)
        torch.performClick()
        rule.waitForIdle()
        assertFalse("the icon changes", off.sameAs(on))
        assertTrue("and changes back", off.sameAs(iconPixels(torch.fetchSemanticsNode().boundsInWindow)))
    }

    @Test
    fun pickedPictureWithTheDevicesCodeConnectsToIt() {
        // Let the app's scan see the advertising stand-in, as a user opening the list would.
        rule.onNodeWithText("设备未连接").performClick()
        // The device name showing in the dialog means the app's scan has found the advertising
        // BMS; pressBack closes the dialog and the await below confirms it is gone.
        rule.awaitText("FT-BMS-SIM")
        Espresso.pressBack()
        rule.await { rule.onAllNodes(hasText("FT-BMS-SIM")).fetchSemanticsNodes().isEmpty() }
        openScanScreen()

        // A plain white 240×240 picture holds no code, so ZxingBarcodeScanner returns an empty
        // list, the app shows its toast and the scan screen stays open.
        pick(png("blank.png", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }))
        rule.await { ShadowToast.getTextOfLatestToast() == "QR code not recognized" }
        rule.onNodeWithText("扫描二维码").assertExists()

        // A code that is not a MAC address is passed over, as on the camera path.
        pick(png("text.png", qrCode(device.bms.name)))
        // No toast or screen change follows here, so the caption still being present after idle is
        // the whole check.
        rule.waitForIdle()
        rule.onNodeWithText("扫描二维码").assertExists()

        pick(png("device.png", qrCode(device.bms.address)))
        // The state pill coming back and the caption disappearing show that the MAC address code
        // closed the scan screen and started the connection.
        rule.awaitText("设备未连接")
        rule.awaitText("设备已连接")
        rule.onNodeWithText("扫描二维码").assertDoesNotExist()
        rule.awaitText("${device.bms.soc}%")
        // Robolectric's vibrator shadow keeps the duration of the last vibration, which must be
        // 100 ms.
        assertEquals(100, shadowOf(context.getSystemService(VibratorManager::class.java)!!.defaultVibrator).milliseconds)
    }

    /** Taps the photo button and answers the picker with this file. */
    private fun pick(file: File) {
        scanButtons()[0].performClick()
        // Robolectric records the picker intent instead of starting it; the result handed back
        // carries a file Uri, which ShadowMediaImages opens through the content resolver.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun qrCode(text: String): Bitmap {
        // Each true cell of the 240×240 bit matrix is a dark module, painted black on white below.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        return Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until width) for (y in 0 until height) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    private fun png(name: String, bitmap: Bitmap) =
        files.newFile(name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** What the window shows inside these bounds. */
    private fun iconPixels(bounds: androidx.compose.ui.geometry.Rect): Bitmap {
        val decor = rule.activity.window.decorView
        // Draws the whole decor view, then cuts out the bounds; the Float bounds are truncated to
        // whole pixels.
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        return Bitmap.createBitmap(
            screen, bounds.left.toInt(), bounds.top.toInt(), bounds.width.toInt(), bounds.height.toInt()
        )
    }
}
