/*
 * Holds Picasso helpers for product images. A resize transformation scales bitmaps so their longer
 * side matches a limit. Two RequestCreator extensions chain that resize with rounded corners, a
 * spinning placeholder and a fallback image. A Picasso extension swaps a null or empty URL for the
 * fallback drawable.
 */
package com.galmevio.shifu.extensions

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

object PicassoExtensions {
    /**
     * Resolved from Kodein once, when the object is first used.
     */
    val mConstants: Constants = KodeinX.kodein.instance()

    class ResizeTransformation(private val maxSize: Int) : Transformation {

        // Fits the longer side to maxSize and keeps the aspect ratio. For example, 1000x500 with
        // maxSize 800 gives a ratio of 2.0 and a result of 800x400. A square image has a ratio of
        // 1, takes the else branch and becomes maxSize x maxSize.
        override fun transform(source: Bitmap?): Bitmap? {

            val result: Bitmap?
            if (source != null) {
                val widthRatio = source.width / source.height.toFloat()

                val width: Int
                val height: Int

                if (widthRatio > 1) {
                    width = maxSize
                    height = (maxSize / widthRatio).toInt()
                } else {
                    height = maxSize
                    width = (maxSize * widthRatio).toInt()
                }

                result = Bitmap.createScaledBitmap(source, width, height, true)

                // Picasso expects the input bitmap to be recycled when a transformation returns a
                // new one. When no scaling was needed the input itself is returned, so it stays.
                if (result !== source) source.recycle()
            } else {
                result = null
            }
            return result
        }

        // Putting maxSize in the key keeps Picasso from confusing cached results of different
        // sizes.
        override fun key(): String = "resize($maxSize)"
    }

    /**
     * Resizes to the configured product photo limit and rounds the corners with radius 25 and
     * margin 0. It shows a spinner while loading and the no_image drawable on failure.
     */
    fun RequestCreator.productInto(view: ImageView) {
        val circularProgressDrawable = CircularProgressDrawable(view.context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        this.transform(ResizeTransformation(mConstants.productPhotoMaxSize))
                .transform(RoundedCornersTransformation(25, 0))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_image)
                .into(view)
    }

    /**
     * Same chain as productInto, but with a fixed limit of 2400. NO_CACHE keeps these large
     * bitmaps out of the memory cache for both reads and writes.
     */
    fun RequestCreator.productIntoFHD(view: ImageView) {
        val circularProgressDrawable = CircularProgressDrawable(view.context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        this.transform(ResizeTransformation(2400))
                .transform(RoundedCornersTransformation(25, 0))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_image)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(view)
    }

    /**
     * A null or empty URL loads the fallback drawable directly instead of making a request.
     */
    fun Picasso.safetyLoad(url: String?): RequestCreator = if (url.isNullOrEmpty()) {
        this.load(R.drawable.no_image)
    } else {
        this.load(url).error(R.drawable.no_image)
    }
}
