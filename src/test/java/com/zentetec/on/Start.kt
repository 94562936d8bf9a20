package com.zentetec.on

import android.graphics.Bitmap
import android.graphics.Canvas
import com.zentetec.on.activity.MainActivity
import org.junit.Test
import java.io.File

/**
 * The app's start (README: `bash start`), not a test: starts the stand-in server, opens the app from its launcher
 * activity, runs the main looper until the home screen shows its sections, prints the screen's texts and saves a
 * screenshot to target/home.png.
 */
class Start : AppTest() {
    @Test
    fun start() {
        val home = AppRunner.home()
        val root = home.window.decorView
        AppRunner.waitUntil("the home screen's sections", 60000) { AppRunner.texts(root).size > 20 }
        AppRunner.settle(3000)
        println("=== Home screen (${home.javaClass.simpleName}) ===")
        AppRunner.texts(root).forEach { println(it) }
        root.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/home.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
