package com.tordato.countryradios.screens.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.databinding.ActivityMainBinding

/** Hosts the app's screens: the main navigation graph, from the splash's intent on. */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdManager.onCreate(this)
    }

    override fun onStart() {
        super.onStart()
        AdManager.onStart(this, binding.adContainer)
    }

    override fun onStop() {
        super.onStop()
        AdManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onDestroy()
    }
}
