/*
 * Plays the riddle screens under Robolectric and checks answering, answer layout, sounds, the all
 * section and the next, previous and list buttons. Screens are opened with a "razd" section key.
 * Their expected riddles come from the same string and int arrays held in the app's resources.
 * Timing is driven by idling the main looper's clock, so delayed moves to the next riddle happen
 * only when a test advances that clock.
 */
package com.lorvavo.riddles

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RiddlesTest {
    private val res = RuntimeEnvironment.getApplication().resources
    private val slots = listOf(R.id.t1, R.id.t2, R.id.t3)

    @Before
    fun sounds() {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    private fun <T : Activity> open(screen: Class<T>, key: String): T =
        Robolectric.buildActivity(screen, Intent().putExtra("razd", key)).setup().get()

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, which is how the delayed
     * steps are reached.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps a wrong slot (the riddle stays) and then the right one (it moves on once praised). */
    private fun answer(play: Activity, right: Int, wrong: Int, next: String) {
        val shown = play.text(R.id.textView)
        play.tap(wrong)
        idle(1000)
        assertEquals(shown, play.text(R.id.textView))
        play.tap(right)
        // 100 ms after the right tap the riddle must still show, and 1100 ms after it the next one
        // must, so the move happens between those two points.
        idle(100)
        assertEquals(shown, play.text(R.id.textView))
        idle(1000)
        assertEquals(next, play.text(R.id.textView))
    }

    @Test
    fun pictureRiddleMovesOnOnlyAfterRightTile() {
        val play = open(PlayActivity::class.java, "t")
        val texts = res.getStringArray(R.array.texts1)
        // The right slot for the first riddle, numbered from 1.
        val right = res.getIntArray(R.array.goods1)[0]
        assertEquals(texts[0], play.text(R.id.textView))
        slots.forEachIndexed { i, id ->
            val art = shadowOf(play.findViewById<ImageView>(id).drawable).createdFromResId
            // Slot i must show drawable t1_(i+1), so the pictures appear in slot order.
            assertEquals("t1_${i + 1}", res.getResourceEntryName(art))
        }
        // slots[right % 3] is never the right slot: for right = 3 it is t1, for 1 it is t2, and
        // for 2 it is t3.
        answer(play, slots[right - 1], slots[right % 3], texts[1])
    }

    @Test
    fun textRiddlesPlaceRightAnswerForEachForm() {
        val play = open(PlayTextActivity::class.java, "animal")
        val texts = res.getStringArray(R.array.animal_texts)
        val answers = res.getStringArray(R.array.animal_ans).map { it.split(";") }
        // The three animal riddles have 1, 3 and 2 answers, and these sizes choose which layout
        // check below applies.
        assertEquals(listOf(1, 3, 2), answers.map { it.size })
        for (i in texts.indices) {
            assertEquals(texts[i], play.text(R.id.textView))
            val shown = slots.filter { play.findViewById<View>(it).visibility == View.VISIBLE }
            val words = shown.map { play.text(it) }
            when (answers[i].size) {
                // For the one-answer riddle, every other shown word must be the first answer of
                // another riddle.
                1 -> assertTrue(words.minus(answers[i][0]).all { w -> answers.drop(1).any { it[0] == w } })
                2 -> assertEquals(listOf(R.id.t1, R.id.t3), shown)
                3 -> assertEquals(answers[i].toSet(), words.toSet())
            }
            assertEquals(1, words.count { it == answers[i][0] })
            val right = shown[words.indexOf(answers[i][0])]
            // The next riddle wraps around: after the last one, (i + 1) % size gives 0, the first.
            answer(play, right, shown.first { it != right }, texts[(i + 1) % texts.size])
        }
    }

    /** Each answer sound gets a new player and releases the one before it. */
    @Test
    fun answerSoundsReleasePreviousPlayer() {
        val play = open(PlayTextActivity::class.java, "animal")
        val players = listOf("mediaplayergood", "mediaplayerwrong").map {
            // Read before any tap, so these are the first two players the screen made.
            PlayTextActivity::class.java.getDeclaredField(it).apply { isAccessible = true }.get(play) as MediaPlayer
        }
        slots.forEach { play.tap(it) }
        // END is the state Robolectric's media player shadow reaches after release, so the taps
        // released both first players.
        players.forEach { assertEquals(ShadowMediaPlayer.State.END, shadowOf(it).state) }
    }

    @Test
    fun allDrawsFromJoinedSections() {
        val sections = listOf("profs", "ger", "mir", "eda", "animal", "nature", "transport")
        // Joins each section's arrays in one fixed order, so texts and answers stay aligned by
        // index.
        fun joined(suffix: String) = sections.flatMap {
            res.getStringArray(res.getIdentifier(it + suffix, "array", RuntimeEnvironment.getApplication().packageName)).toList()
        }
        val texts = joined("_texts")
        val answers = joined("_ans")
        val play = open(PlayTextActivity::class.java, "all")
        val seen = (1..10).map {
            val i = texts.indexOf(play.text(R.id.textView))
            assertTrue(i >= 0)
            assertTrue(slots.any { id -> play.text(id) == answers[i].split(";")[0] })
            play.tap(R.id.nextbutton)
            i
        }
        // More than one distinct riddle among the ten shows that next does not keep showing the
        // same riddle.
        assertTrue(seen.toSet().size > 1)
    }

    @Test
    fun nextPrevWrapListLeavesAndSectionResumes() {
        for ((screen, key, texts) in listOf(
            Triple(PlayActivity::class.java, "t", R.array.texts1),
            Triple(PlayTextActivity::class.java, "animal", R.array.animal_texts))) {
            val riddles = res.getStringArray(texts)
            val play = open(screen, key)
            play.tap(R.id.prevbutton)
            // Previous from the first riddle wraps to the last, and next from there wraps back to
            // the first.
            assertEquals(riddles.last(), play.text(R.id.textView))
            play.tap(R.id.nextbutton)
            assertEquals(riddles[0], play.text(R.id.textView))
            play.tap(R.id.nextbutton)
            play.tap(R.id.listbutton)
            assertTrue(play.isFinishing)
            // A new screen for the same key opens at the second riddle, where the list button left
            // it, so the position outlives the activity.
            assertEquals(riddles[1], open(screen, key).text(R.id.textView))
        }
    }
}
