package com.garlano.itunerlib

import emisoras.dominicanas.online.radio.R

/** The custom views' attribute sets (res/values/attrs_views.xml), in the order the views read them. */
object ViewStyleables {
    /** 0 bottom left, 1 bottom right, 2 all corners, 3 top right, 4 top left radius. */
    @JvmField val roundedCorners: IntArray = R.styleable.RoundedCorners

    /** 1: the dimension that sizes both (0 width, 1 height). */
    @JvmField val squareImageView: IntArray = R.styleable.SquareImageView
}
