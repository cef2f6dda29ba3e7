package com.prirara.shop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirara.shop.ui.activity.FirstActivity
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (ShopApp, FirstActivity, SplashActivity, MainActivity) against
 * the server that the DomainLauncher setting names (-Dshop.domain / -Dshop.domainRes), prints what
 * the main screen shows and saves it as target/main-screen.png. Run by stubs/start, not by the
 * plain test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenLauncher {

    @Test
    fun launch() {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val splash = startedBy(first, SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val main = startedBy(splash, MainActivity::class.java)
        val badge = main.findViewById<TextView>(R.id.carHintTv)
        // the server answers on other threads: run the main looper for 5 s, then show what the user sees
        waitFor { false }
        val texts = ArrayList<String>()
        collect(main.window.decorView, texts)
        println("== MainActivity shows: " + texts.joinToString(" | "))
        println("== tabs: " + listOf(R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5).joinToString(" ") {
            val tab = main.findViewById<TextView>(it)
            tab.text.toString() + if (tab.isSelected) "(selected)" else ""
        })
        println("== cart badge: " + if (badge.visibility == View.VISIBLE) badge.text else "(hidden)")
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: " + png.absolutePath)
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (!view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect())) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
