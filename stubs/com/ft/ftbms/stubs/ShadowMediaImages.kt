// Stand-in for the phone's picture loading (MediaStore.Images.Media.getBitmap: Robolectric's own shadow ignores the Uri), used by the tests.
package com.ft.ftbms.stubs

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Decodes the picture the Uri points at, as the platform does. */
@Implements(MediaStore.Images.Media::class)
class ShadowMediaImages {
    companion object {
        @JvmStatic @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}
