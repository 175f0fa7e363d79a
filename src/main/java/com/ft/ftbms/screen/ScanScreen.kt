/*
 * Scans a QR code, either from the back camera's live frames or from a picture the user picks, and
 * passes a value that isValidMacAddress accepts to onDone. Both paths send images through one ML
 * Kit scanner limited to QR codes, and both write the accepted, trimmed value into scanCode. An
 * effect keyed on scanCode then unbinds the camera, vibrates once and calls onDone. While scanCode
 * is blank the camera preview is shown. Once it is set, the preview leaves composition and a gray
 * overlay covers the screen.
 */
package com.ft.ftbms.screen

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.VibrationEffect
import android.os.VibratorManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashlightOff
import androidx.compose.material.icons.filled.FlashlightOn
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import com.ft.ftbms.R
import com.ft.ftbms.ui.theme.Gray300
import com.ft.ftbms.utils.isValidMacAddress
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.io.IOException

/**
 * Holds all scan state in remembered Compose state. The camera is bound inside the preview view's
 * factory, and camera, scanner and permission work are released or started through the effects
 * below.
 */
@Composable
fun ScanScreen(onDone: (String) -> Unit) {

    // Remembered so that every recomposition, frame and picked picture uses the same client. It is
    // restricted to FORMAT_QR_CODE, so other symbologies are never returned, and onDispose closes
    // it.
    var barcodeScanner: BarcodeScanner by remember {
        mutableStateOf(
            BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(
                        Barcode.FORMAT_QR_CODE
                    )
                    .build()
            )
        )
    }
    val context = LocalContext.current
    // Looked up again on each recomposition. It is only used to give one 100 ms pulse when a code
    // is accepted.
    val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
    val vibrator = vibratorManager.defaultVibrator
    var imageUri: Uri? by remember { mutableStateOf(null) }
    // Remembered so the provider future is requested once. Inside the addListener callback the
    // future has already completed, so provider's get() returns without waiting there.
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }
    // Taken when first used, so composition does not wait for the camera provider.
    val provider by lazy { cameraProviderFuture.get() }
    // The permission result is only logged. Nothing in this screen branches on whether CAMERA was
    // granted.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        Log.i("WH", it.toString())
    }
    // Stays null until bindToLifecycle succeeds. Until then lightMode does nothing.
    var camera: Camera? by remember { mutableStateOf(null) }
    // Gates the camera path only. After the first accepted frame result, later results are ignored
    // even if scanner tasks are still finishing.
    var enabled: Boolean by remember { mutableStateOf(true) }
    // Blank means still scanning. The first non-blank value drives the effect, removes the preview
    // and shows the overlay.
    var scanCode:String by remember { mutableStateOf("") }
    // Records the torch state the user last asked for. It is not read back from the camera.
    var light: Boolean by remember { mutableStateOf(false) }

    // GetContent hands back null when the user cancels, and in that case nothing else happens.
    val pictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        imageUri = uri
        if (uri != null) {
            // A picture that cannot be read is logged and leaves the screen as it is.
            val image = try {
                InputImage.fromFilePath(context, uri)
            } catch (e: IOException) {
                Log.e("WH", "fromFilePath", e)
                return@rememberLauncherForActivityResult
            }
            Log.i("WH",image.width.toString()+" "+image.height.toString())
            // The scan runs asynchronously, and its listeners run later on the main thread.
            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes ->
                    Log.i("WH", "addOnSuccessListener")
                    Log.i("WH", barcodes.size.toString())
                    // The toast appears only when no barcode is found at all. If codes are found
                    // but none passes the check, the screen shows nothing.
                    if (barcodes.size == 0) {
                        Toast.makeText(context, "QR code not recognized", Toast.LENGTH_SHORT).show()
                    }
                    for (barcode in barcodes) {
                        Log.i("WH", barcode.rawValue.toString())
                        Log.i("WH", barcode.format.toString())
                        // As on the live camera path, only a trimmed value that passes
                        // isValidMacAddress is taken. If several codes match, the last one wins.
                        if(barcode.format == Barcode.FORMAT_QR_CODE && isValidMacAddress(barcode.rawValue.toString().trim())){
                            scanCode = barcode.rawValue.toString().trim()
                        }
                    }
                }
                .addOnFailureListener {
                    Log.i("WH", "addOnFailureListener:"+it.toString())
                }
                .addOnCompleteListener {
                    Log.i("WH", "addOnCompleteListener")
                }
        }
    }


    // Moves the scan line from 0 to 300 over 2000 ms after a 200 ms delay, then jumps back to 0.
    // The range matches the 300.dp height of the frame box below.
    val animation = rememberInfiniteTransition("")
    val scanLineOffset = animation.animateFloat(
        initialValue = 0f,
        targetValue = 300f,
        animationSpec = infiniteRepeatable(tween(2000,200), RepeatMode.Restart),
        label = ""
    )

    // Runs again each time scanCode changes, and skips a blank value. The camera path has already
    // unbound at that point, but the picture path has not, which is why unbindAll runs here too.
    LaunchedEffect(scanCode) {
        if (scanCode.isNotBlank()){
            provider.unbindAll()
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            onDone(scanCode)
        }
    }

    // Keyed on Unit, so camera permission is requested once per entry into composition. onDispose
    // releases the camera and the barcode scanner when the screen leaves.
    DisposableEffect(Unit) {
        // Launched from an effect rather than during composition, so the request happens only
        // after the launcher is registered.
        launcher.launch(arrayOf(Manifest.permission.CAMERA))
        onDispose {
            provider.unbindAll()
            barcodeScanner.close()
        }
    }
    Box(
        Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        // Only while scanCode is blank. Setting it removes the preview view, while the use cases
        // are unbound separately by the effects.
        if (scanCode.isBlank()) {
            AndroidView(
                {
                    // The factory runs once, when the view enters composition. The inflated layout
                    // must contain a view with id previewView.
                    val view = LayoutInflater.from(it).inflate(R.layout.camera, null)
                    val previewView: PreviewView = view.findViewById(R.id.previewView)
                    val executor = ContextCompat.getMainExecutor(context)
                    val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                    // Binding waits for the provider future, and the listener runs on the main
                    // executor.
                    cameraProviderFuture.addListener({
                        val preview = Preview.Builder().build().also {
                            it.setSurfaceProvider(previewView.surfaceProvider)
                        }
                        // KEEP_ONLY_LATEST drops frames that arrive while one is still being
                        // analysed. The rotationDegrees passed to InputImage let the scanner see
                        // the frame upright.
                        val imageAnalyzer = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .setTargetRotation(Surface.ROTATION_0)
                            .build()
                            .also {
                                it.setAnalyzer(executor) { imageProxy ->
                                    val mediaImage = imageProxy.image
                                    // Frames without a media image are not analysed.
                                    if (mediaImage != null) {
                                        val image =
                                            InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
                                        barcodeScanner.process(image)
                                            .addOnSuccessListener { barcodes ->
                                                for (barcode in barcodes) {
                                                    when (barcode.format) {
                                                        Barcode.FORMAT_QR_CODE -> {
                                                            val qrCodeValue = barcode.rawValue
                                                            Log.i("WH", "qrCodeValue:" + qrCodeValue)
                                                            // Blank values, values arriving after acceptance,
                                                            // and values that fail the MAC check after trimming
                                                            // are all skipped.
                                                            if (!qrCodeValue.isNullOrBlank() && enabled) {
                                                                if (isValidMacAddress(qrCodeValue.trim())){
                                                                    // Clearing enabled before setting scanCode blocks
                                                                    // any later result in this same batch or in a later
                                                                    // frame. unbindAll then stops new frames.
                                                                    enabled = false
                                                                    scanCode = qrCodeValue.trim()
                                                                    provider.unbindAll()
                                                                }
                                                            }

                                                        }

                                                    }
                                                }
                                            }
                                            .addOnFailureListener {
                                                Log.i("WH", it.toString())
                                            }.addOnCompleteListener {
                                                // Closed on completion, whether the scan succeeded
                                                // or failed, so the analyzer can be given the next
                                                // frame.
                                                imageProxy.close()
                                            }
                                    }
                                }
                            }

                        // Binding happens after unbindAll, so use cases bound earlier by this
                        // provider are not bound a second time. The cast is inside the try, so a
                        // context that is not a ComponentActivity is logged instead of crashing.
                        try {
                            provider.unbindAll()
                            camera = provider.bindToLifecycle(
                                context as ComponentActivity, cameraSelector, preview, imageAnalyzer
                            )

                        } catch (e: Exception) {
                            Log.e("WH", "Use case binding failed", e)
                        }
                    }, executor)
                    view
                }, Modifier.fillMaxSize()
            )
        }

        // Frame for the scan line, 260 by 300 dp, raised 50 dp above the centre.
        Box(
            Modifier
                .size(260.dp, 300.dp)
                .offset(0.dp, (-50).dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Fills the frame's width and is pushed down by the animated offset, so it sweeps from
            // the top of the frame to 300 dp below it.
            Image(
                painter = painterResource(id = R.mipmap.scan_line),
                contentDescription = "",
                Modifier
                    .fillMaxWidth()
                    .offset(0.dp, scanLineOffset.value.dp),
                contentScale = ContentScale.FillWidth
            )
        }

        // Bottom panel with the prompt text and the two action buttons.
        Column(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            Text("扫描二维码", style = MaterialTheme.typography.labelMedium.copy(color = Color.White))

            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Gray300)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {

                // Opens the content picker for any image type. The result returns to
                // pictureLauncher.
                FilledIconButton(onClick = {

                    pictureLauncher.launch("image/*")

                }) {

                    Icon(
                        Icons.Filled.Photo,
                        contentDescription = ""
                    )

                }

                // Flips the state first and then applies it. If camera is still null, the icon
                // changes but the torch does not.
                FilledIconButton(onClick = {

                    light = !light
                    lightMode(camera, light)
                }) {

                    Icon(
                        if (light) Icons.Filled.FlashlightOff else Icons.Filled.FlashlightOn,
                        contentDescription = ""
                    )

                }

            }

        }

        // Shown once a code is accepted, at 90% opacity over everything. The empty pointerInput
        // block gives it a pointer handler that does nothing with the events.
        if (scanCode.isNotBlank()) {

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Gray.copy(alpha = 0.9f))
                    .pointerInput(Unit) {
                    },
                contentAlignment = Alignment.Center
            ) {
            }
        }

    }
}

/**
 * Null-safe, so it does nothing before binding. The future returned by enableTorch is not
 * observed, so a failure to change the torch goes unnoticed here.
 */
private fun lightMode(camera: Camera?, mode: Boolean) {
    camera?.cameraControl?.enableTorch(mode)
}
