package com.gz1918.gamecp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (README): the backend replacement and the app's launcher under Robolectric, run to the first
 * screen; prints its visible texts and writes target/screenshots/start.png.
 * Run with: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AppTest() {

    @Test
    fun start() {
        val loading = launch()
        waitUntil("the first screen") {
            loading.findViewById<View>(R.id.loading_container).visibility != View.VISIBLE
        }
        println("Visible texts: " + visibleTexts(loading))
        val decor = loading.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
