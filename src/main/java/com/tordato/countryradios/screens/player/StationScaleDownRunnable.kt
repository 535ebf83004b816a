package com.tordato.countryradios.screens.player

import com.tordato.countryradios.databinding.ActivitySlidingPlayerBinding

/**
 * Shrinks the station image to 40% over 500 ms, anchored at its bottom centre.
 */
class StationScaleDownRunnable(private val binding: ActivitySlidingPlayerBinding) : Runnable {
    override fun run() {
        // The pivot is recomputed on each run from the current size, so the bottom edge stays
        // fixed.
        binding.ivSpStation.pivotX = binding.ivSpStation.width * 0.5f
        binding.ivSpStation.pivotY = binding.ivSpStation.height.toFloat()
        binding.ivSpStation.animate().scaleX(0.4f).scaleY(0.4f).setDuration(500).start()
    }
}
