/*
 * Runs the app's navigation under Robolectric: launch to splash, splash to menu, menu tiles to the
 * riddle screens, and back from the menu to the exit screen. Each test builds the activities
 * itself. It reads the intent an activity started through that activity's shadow, because
 * Robolectric does not launch the intent. tiles reads the section keys behind a grid, and the
 * start and tap tests compare them.
 */
package com.lorvavo.riddles

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.ImageView
import android.widget.GridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Reads each adapter item as ItemMenu and returns its razdel, in grid order.
     */
    private fun tiles(menu: MainActivity, grid: Int): List<String> {
        val adapter = menu.findViewById<GridView>(grid).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as ItemMenu).razdel }
    }

    /** Starts the app as Android does: the manifest's launcher activity, then what it opens. */
    @Test
    fun startShowsSplashThenMenu() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws unless the manifest's launcher is SplashActivity or a subclass of it.
        val splashClass = Class.forName(launch.component!!.className).asSubclass(SplashActivity::class.java)
        val started = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
        // Robolectric runs the animation's frames on its clock: the menu opens when it has run out.
        assertTrue(SystemClock.uptimeMillis() - started >= 2000)
        // A scaleX of 1.0 shows that the animation reached its last frame before the menu was
        // started.
        assertEquals(1.0f, splash.findViewById<ImageView>(R.id.imgSplash).scaleX, 0.001f)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val menu = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val grids = listOf(R.id.gvItems, R.id.gvItems2, R.id.gvItems3).map { tiles(menu, it) }
        println("Menu on screen (${menu.javaClass.simpleName}): " + grids.joinToString(" | "))
        // The three grids hold 3, 4 and 3 tiles; the tap test names the keys behind them.
        assertEquals(listOf(3, 4, 3), grids.map { it.size })
    }

    /** Leaving the splash before its animation ends opens nothing; coming back lets it finish. */
    @Test
    fun splashLeftEarlyOpensMenuOnlyAfterReturn() {
        // With the choreographer paused, frames wait for the looper's clock, so idling for 500 ms
        // leaves the animation partway through.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(500))
        splash.pause().stop()
        looper.idleFor(Duration.ofSeconds(3))
        // Three seconds while stopped runs past the 2000 ms the animation takes, yet nothing may
        // be started.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        splash.restart().resume()
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun tileTapOpensItsScreenWithKey() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val expected = mapOf(
            R.id.gvItems to "t animal all", R.id.gvItems2 to "obman transport mir nature",
            R.id.gvItems3 to "ger profs eda")
        for ((id, keys) in expected) {
            val grid = menu.findViewById<GridView>(id)
            assertEquals(keys, tiles(menu, id).joinToString(" "))
            for (i in 0 until grid.adapter.count) {
                // Clicks the tile view that the adapter builds, so the listener must sit on the
                // tile itself; the GridView's item click is not fired here.
                grid.adapter.getView(i, null, grid).performClick()
                // nextStartedActivity removes the intent it returns, so each tap is checked
                // against its own intent.
                val opened = shadowOf(menu).nextStartedActivity
                val key = keys.split(" ")[i]
                // Key "t" opens the picture screen, and every other key opens the text screen.
                val screen = if (key == "t") PlayActivity::class.java else PlayTextActivity::class.java
                assertEquals(screen.name, opened.component!!.className)
                assertEquals(key, opened.getStringExtra("razd"))
            }
        }
    }

    @Test
    fun backOnMenuOpensExitWhichFinishes() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        menu.onBackPressed()
        // Back must not finish the menu; instead it starts ExitActivity, which ends the task from
        // onCreate.
        assertTrue(!menu.isFinishing)
        val exit: Intent = shadowOf(menu).nextStartedActivity
        assertEquals(ExitActivity::class.java.name, exit.component!!.className)
        val exitActivity = Robolectric.buildActivity(ExitActivity::class.java, exit).setup().get()
        assertTrue(exitActivity.isFinishing)
    }
}
