/*
 * Hosts the app's Compose UI in a single activity: it enables edge-to-edge drawing, then shows the
 * themed navigation host with a navigation controller and the system audio manager.
 */
package com.beltara.datacollection

import android.media.AudioManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.compose.rememberNavController
import com.beltara.datacollection.ui.theme.BeltaRaTheme

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The cast assumes AUDIO_SERVICE returns an AudioManager; it is looked up once per
        // onCreate.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        setContent {
            BeltaRaTheme {
                val navController = rememberNavController()
                AppNavHost(navController = navController, audioManager = audioManager)
            }
        }
    }
}
