/*
 * Converts between dp and pixels by the ratio densityDpi/160; at 480 dpi, 10 dp gives 30 px and 30
 * px gives 10 dp.
 */
package br.com.telridex.extensions

import android.content.res.Resources
import android.util.DisplayMetrics

fun Resources.dpToPx(dp: Float): Float = (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))

fun Resources.pxToDp(px: Float): Float = (px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
