/*
 * Declares an abstract indicator base type whose type parameter is bound to its own subtype, with
 * a nested enum of six placement values.
 */
package com.github.anastr.speedviewlib.indicator

import android.graphics.Canvas

/**
 * Abstract base class for all indicators.
 */
abstract class Indicator<out N : Indicator<N>> {

    enum class IndicatorPosition {
        TopIndicator, CenterIndicator, BottomIndicator, TopSpeedometer, CenterSpeedometer, QuarterSpeedometer
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        throw NullPointerException()
    }

    fun getPosition(): IndicatorPosition? = null
}
