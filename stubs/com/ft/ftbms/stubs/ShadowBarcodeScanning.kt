// Stand-in for ML Kit's barcode model (native code that cannot run on the JVM): a Robolectric shadow decoding with ZXing, used by the tests.
package com.ft.ftbms.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** BarcodeScanning's factory, handing out the ZXing scanner below instead of the native one. */
@Implements(BarcodeScanning::class)
class ShadowBarcodeScanning {
    companion object {
        @JvmStatic @Implementation
        fun getClient(): BarcodeScanner = ZxingBarcodeScanner()

        @JvmStatic @Implementation
        fun getClient(options: BarcodeScannerOptions): BarcodeScanner = ZxingBarcodeScanner()
    }
}

/**
 * Finds QR codes in bitmap images with ZXing and reports them as ML Kit's own Barcode objects in
 * a completed Task: an empty list when the picture holds none.
 */
class ZxingBarcodeScanner : BarcodeScanner {
    override fun process(image: InputImage): Task<List<Barcode>> {
        val bitmap = image.bitmapInternal
            ?: return Tasks.forException(UnsupportedOperationException("only bitmap images are decoded here"))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val luminance = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val result = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(luminance)))
        } catch (e: ReaderException) {
            return Tasks.forResult(listOf())
        }
        return Tasks.forResult(listOf(Barcode(QrSource(result))))
    }

    override fun close() {}

    override fun getDetectorType() = Detector.TYPE_BARCODE_SCANNING

    override fun getOptionalFeatures(): Array<Feature> = arrayOf()

    override fun process(image: MlImage): Task<List<Barcode>> = unsupported()
    override fun process(bitmap: Bitmap, rotation: Int): Task<List<Barcode>> = unsupported()
    override fun process(image: Image, rotation: Int): Task<List<Barcode>> = unsupported()
    override fun process(image: Image, rotation: Int, matrix: Matrix): Task<List<Barcode>> = unsupported()
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<List<Barcode>> =
        unsupported()

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not used by the app")
}

/** One decoded QR code as ML Kit's Barcode reads it: plain text, with its corners. */
private class QrSource(private val result: Result) : BarcodeSource {
    private val corners = result.resultPoints.map { Point(it.x.toInt(), it.y.toInt()) }.toTypedArray()
    override fun getFormat() = Barcode.FORMAT_QR_CODE
    override fun getValueType() = Barcode.TYPE_TEXT
    override fun getRawValue(): String = result.text
    override fun getDisplayValue(): String = result.text
    override fun getRawBytes(): ByteArray? = result.rawBytes
    override fun getCornerPoints() = corners
    override fun getBoundingBox() = Rect(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
    override fun getCalendarEvent() = null
    override fun getContactInfo() = null
    override fun getDriverLicense() = null
    override fun getEmail() = null
    override fun getGeoPoint() = null
    override fun getPhone() = null
    override fun getSms() = null
    override fun getUrl() = null
    override fun getWifi() = null
}
