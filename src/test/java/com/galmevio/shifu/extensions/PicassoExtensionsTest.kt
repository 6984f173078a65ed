/*
 * Tests Picasso helpers. ResizeTransformation scales the longer side down to its target, recycles
 * the source and gives a cache key that depends on the size. safetyLoad falls back to the no_image
 * drawable for a null or empty path. productInto and productIntoFHD show no_image when a load
 * fails.
 */
package com.galmevio.shifu.extensions

import android.graphics.Bitmap
import android.widget.ImageView
import com.galmevio.shifu.R
import com.galmevio.shifu.extensions.PicassoExtensions.ResizeTransformation
import com.galmevio.shifu.extensions.PicassoExtensions.productInto
import com.galmevio.shifu.extensions.PicassoExtensions.productIntoFHD
import com.galmevio.shifu.extensions.PicassoExtensions.safetyLoad
import com.galmevio.shifu.waitUntil
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PicassoExtensionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * copy with false gives an immutable bitmap, so the transformation receives a read-only
     * source.
     */
    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false)

    @Test
    fun resizeKeepsTheAspectAndKeysBySize() {
        val resize = ResizeTransformation(600)
        fun size(source: Bitmap) = resize.transform(source)!!.let { listOf(it.width, it.height) }
        val landscape = bitmap(1200, 800)

        // 1200 × 800 with a target of 600 scales by 0.5 to 600 × 400; the portrait and square
        // cases below follow the same rule.
        assertEquals(listOf(600, 400), size(landscape))
        // The transformation must recycle its input, as Picasso requires when a new bitmap is
        // returned.
        assertTrue(landscape.isRecycled)
        assertEquals(listOf(400, 600), size(bitmap(800, 1200)))
        assertEquals(listOf(600, 600), size(bitmap(1000, 1000)))
        // The keys differ by size, so Picasso caches the results of different sizes separately.
        assertNotEquals(resize.key(), ResizeTransformation(2400).key())
    }

    /**
     * Reads a private field of the RequestCreator's internal request builder by reflection, since
     * Picasso offers no getter for it.
     */
    private fun RequestCreator.field(name: String): Any? {
        val data = javaClass.getDeclaredField("data").apply { isAccessible = true }.get(this)
        return data.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(data)
    }

    @Test
    fun safetyLoadAndFailedLoadsShowNoImage() {
        val picasso = Picasso.Builder(app).build()
        assertEquals(R.drawable.no_image, picasso.safetyLoad(null).field("resourceId"))
        assertEquals(R.drawable.no_image, picasso.safetyLoad("").field("resourceId"))
        // A non-empty path is loaded as given and keeps its URI.
        assertEquals("http://127.0.0.1:9/p.png", picasso.safetyLoad("http://127.0.0.1:9/p.png").field("uri").toString())

        // Both URLs point to a local port where the test expects the load to fail.
        listOf(ImageView(app), ImageView(app)).forEachIndexed { i, view ->
            val request = picasso.load("http://127.0.0.1:9/p$i.png")
            if (i == 0) request.productInto(view) else request.productIntoFHD(view)
            // waitUntil polls until the failure has put the no_image drawable into the view.
            waitUntil { shadowOf(view.drawable).createdFromResId == R.drawable.no_image }
        }
    }
}
