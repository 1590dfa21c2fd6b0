// Stand-in for the Android-only resource readers of compose ui-android: stringResource and
// painterResource by resource id, read through the Android Resources of LocalContext.
@file:JvmName("AndroidResources_standinKt")

package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext
import org.jetbrains.skia.Image

@Composable
@ReadOnlyComposable
fun stringResource(id: Int, vararg formatArgs: Any): String {
    val resources = LocalContext.current.resources
    return if (formatArgs.isEmpty()) resources.getString(id) else resources.getString(id, *formatArgs)
}

/** Only bitmap drawables (PNG, JPEG, WebP): their bytes are decoded with Skia. */
@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(resources, id) {
        // Vector drawables, which the library also draws, fail here.
        val bytes = resources.openRawResource(id).use { it.readBytes() }
        val image = try {
            Image.makeFromEncoded(bytes)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException(
                "painterResource: ${resources.getResourceName(id)} is not a bitmap Skia can decode", e
            )
        }
        BitmapPainter(image.toComposeImageBitmap())
    }
}
