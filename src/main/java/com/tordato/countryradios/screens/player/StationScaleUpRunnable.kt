package com.tordato.countryradios.screens.player

import com.tordato.countryradios.databinding.ActivitySlidingPlayerBinding

/**
 * Returns the station image to full scale over 500 ms, anchored at its bottom centre.
 */
class StationScaleUpRunnable(private val binding: ActivitySlidingPlayerBinding) : Runnable {
    override fun run() {
        // Same pivot as the shrink animation, so growing back mirrors it exactly.
        binding.ivSpStation.pivotX = binding.ivSpStation.width * 0.5f
        binding.ivSpStation.pivotY = binding.ivSpStation.height.toFloat()
        binding.ivSpStation.animate().scaleX(1f).scaleY(1f).setDuration(500).start()
    }
}
