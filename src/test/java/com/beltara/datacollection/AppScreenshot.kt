package com.beltara.datacollection

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (Robolectric is the app's host here): starts the stub server, launches
 * MainActivity pointed at it and writes what the screen shows to target/screenshots/main.png.
 * Run alone: mvn -B test -Dtest=AppScreenshot (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppScreenshot {
    @Test
    fun start() {
        run {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            repeat(20) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            val root = controller.get().window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
            File(out, "main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${File(out, "main.png").absolutePath}")
            controller.close()
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start()
    }
}
