/*
 * Runs a riddle quiz screen: it loads question texts and answer entries from string-array
 * resources picked by the "razd" intent extra, shows one question with up to three answer choices,
 * and plays a sound when a choice is tapped. onCreate fills the parallel lists textsM and goods,
 * wires the buttons, then calls init to draw the saved position. init and clickAnswer share
 * position, razdel and randomgoodanswer, so init must run before any answer tap. When the sound
 * for a correct answer finishes, init is called again to move to the next question.
 */
package com.lorvavo.riddles

import android.content.Context
import android.content.res.Resources
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.lorvavo.riddles.ads.BannerAds
import java.util.Random

class PlayTextActivity : AppCompatActivity() {
    private var isEndQuestion = false
    /**
     * Index into both textsM and goods of the question on screen; onCreate reads it from
     * preferences and init overwrites it.
     */
    private var position = 0
    private var soundpool: SoundPool? = null
    /**
     * Category key used to build resource and preference names; the value "all" switches to the
     * combined, randomly ordered mode.
     */
    private var razdel: String = ""
    /**
     * Parallel lists: goods[i] is the ';'-separated answer entry for the question textsM[i].
     */
    private var textsM: MutableList<String> = arrayListOf()
    private var goods: MutableList<String> = arrayListOf()
    /**
     * Paused and resumed by the play button and stopped by the navigation buttons and by a correct
     * answer.
     */
    private var mediaplayerquestion:MediaPlayer? = MediaPlayer()
    /**
     * clickAnswer releases this and the wrong-answer player and replaces each with a fresh
     * instance on every tap.
     */
    private var mediaplayergood:MediaPlayer? = MediaPlayer()
    private var mediaplayerwrong:MediaPlayer? = MediaPlayer()
    /**
     * Name of the preferences file; each category keeps its own key, razdel + "_position".
     */
    private val PREFERENCE_FILE_KEY = "riddles"
    /**
     * Slot (1 to 3) that holds the correct answer after init shuffles it; clickAnswer compares the
     * tapped slot against it.
     */
    private var randomgoodanswer = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.FullscreenTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_activity)
        // API 30 and later hide the status bar through the insets controller; older versions use
        // the fullscreen UI flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(
                WindowInsets.Type.statusBars())
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        // If the extra is absent, toString() on null gives the literal text "null", which then
        // becomes part of the resource names.
        razdel = intent.getStringExtra("razd").toString()

        val sp = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
        if (sp != null) {
            // For razdel "animal" the key is "animal_position"; a first visit gets the default 0.
            position = sp.getInt(razdel + "_position", 0)
            val res = resources
            var resQuests: MutableList<String> = arrayListOf()
            var resGoods: MutableList<String> = arrayListOf()
            // Resource names are built from razdel, so "animal" loads the arrays "animal_texts"
            // and "animal_ans".
            if (razdel!="all") {
                resQuests = res.getStringArray(
                    resources.getIdentifier(
                        razdel + "_texts",
                        "array",
                        packageName
                    )
                ).toMutableList()
                resGoods = res.getStringArray(
                    resources.getIdentifier(
                        razdel + "_ans",
                        "array",
                        packageName
                    )
                ).toMutableList()
            }else{
                // The seven categories are appended in the same order to both lists, so indices
                // stay aligned: if profs has 10 entries, index 10 is the first ger question and
                // its answer.
                resQuests = res.getStringArray(resources.getIdentifier("profs_texts", "array", packageName)).toMutableList()
                resQuests.addAll(res.getStringArray(resources.getIdentifier("ger_texts", "array", packageName)))
                resQuests.addAll(res.getStringArray(resources.getIdentifier("mir_texts", "array", packageName)))
                resQuests.addAll(res.getStringArray(resources.getIdentifier("eda_texts", "array", packageName)))
                resQuests.addAll(res.getStringArray(resources.getIdentifier("animal_texts", "array", packageName)))
                resQuests.addAll(res.getStringArray(resources.getIdentifier("nature_texts", "array", packageName)))
                resQuests.addAll(res.getStringArray(resources.getIdentifier("transport_texts", "array", packageName)))
                resGoods = res.getStringArray(resources.getIdentifier("profs_ans", "array", packageName)).toMutableList()
                resGoods.addAll(res.getStringArray(resources.getIdentifier("ger_ans", "array", packageName)))
                resGoods.addAll(res.getStringArray(resources.getIdentifier("mir_ans", "array", packageName)))
                resGoods.addAll(res.getStringArray(resources.getIdentifier("eda_ans", "array", packageName)))
                resGoods.addAll(res.getStringArray(resources.getIdentifier("animal_ans", "array", packageName)))
                resGoods.addAll(res.getStringArray(resources.getIdentifier("nature_ans", "array", packageName)))
                resGoods.addAll(res.getStringArray(resources.getIdentifier("transport_ans", "array", packageName)))
            }
            textsM = arrayListOf()
            textsM.addAll(resQuests)
            goods = arrayListOf()
            goods.addAll(resGoods)
            findViewById<TextView>(R.id.textView).setOnClickListener {}
            findViewById<ImageView>(R.id.playbutton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The play button toggles on isPlaying, and the icon shows the action the next
                    // tap will take.
                    if (mediaplayerquestion != null && mediaplayerquestion!!.isPlaying) {
                        mediaplayerquestion?.pause()
                        findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_play)
                    } else {
                        mediaplayerquestion?.start()
                        findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_pause)
                    }

                }
            })
            findViewById<ImageView>(R.id.nextbutton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mediaplayerquestion?.stop()
                    // Wraps forward: with 20 questions, position 19 goes to 0.
                    if(position == textsM.size-1) {
                        init(0, razdel)
                    }else{
                        init(position + 1, razdel)
                    }
                }
            })
            findViewById<ImageView>(R.id.prevbutton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mediaplayerquestion?.stop()
                    // Wraps backward: position 0 goes to the last index.
                    if(position == 0) {
                        init(textsM.size - 1, razdel)
                    }else{
                        init(position - 1, razdel)
                    }
                }
            })
            findViewById<ImageView>(R.id.listbutton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mediaplayerquestion?.stop()
                    // Calls the overridden onBackPressed so the interstitial logic runs before the
                    // screen closes.
                    onBackPressed()
                }
            })
            // Each choice view passes its slot number, and clickAnswer compares that number with
            // randomgoodanswer.
            findViewById<TextView>(R.id.t1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    clickAnswer(1)
                }
            })
            findViewById<TextView>(R.id.t2).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    clickAnswer(2)
                }
            })
            findViewById<TextView>(R.id.t3).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    clickAnswer(3)
                }
            })
            // First render, at the position restored from preferences.
            init(position, razdel)

            // When MyApp.billing.rekOff is true the banner is hidden. Otherwise a banner is shown
            // and an interstitial is loaded, which onBackPressed shows later.
            if (MyApp.billing.rekOff) {
                val mAdView = findViewById<AdView>(R.id.mAdViewTT)
                mAdView.visibility = View.INVISIBLE
            } else {
                val ba = BannerAds()
                ba.showBanner(this, this, R.id.mAdViewTT)
                MyApp.iAds.Load(this);
            }
        }
    }

    /**
     * _answer is the tapped slot, 1 to 3. A match plays one of two good sounds and then advances;
     * any other slot plays one of three bad sounds.
     */
    private fun clickAnswer(_answer:Int){
        if(_answer == randomgoodanswer) {
            if(mediaplayerquestion != null && mediaplayerquestion!!.isPlaying) {
                mediaplayerquestion?.stop()
            }
            mediaplayergood?.release()
            mediaplayergood = MediaPlayer()

            // nextInt(2)+1 gives 1 or 2, so the asset is "good1.mp3" or "good2.mp3". The offset
            // and length are passed because an asset descriptor covers only part of the package
            // file, and it can be closed once setDataSource has its own reference.
            var goodfile = assets.openFd("good" + (Random().nextInt(2)+1) + ".mp3")
            mediaplayergood?.setDataSource(goodfile.fileDescriptor, goodfile.startOffset, goodfile.length)
            goodfile.close()
            // Advances with the same wrap as the next button, so a correct answer moves on only
            // after its sound ends.
            mediaplayergood?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    mediaplayerquestion?.stop()
                    if(position == textsM.size-1) {
                        init(0, razdel)
                    }else{
                        init(position + 1, razdel)
                    }
                }
            })
            mediaplayergood?.isLooping = false

            mediaplayergood?.prepare()
            mediaplayergood?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    mediaplayergood?.start()
                }
            })

        }else{
            mediaplayerwrong?.release()
            mediaplayerwrong = MediaPlayer()
            // The range is inclusive, so "bad1.mp3" to "bad3.mp3".
            val rndws = IntRange(1, 3).random()

            var wrongfile = assets.openFd("bad" + rndws + ".mp3")
            mediaplayerwrong?.setDataSource(wrongfile.fileDescriptor, wrongfile.startOffset, wrongfile.length)
            wrongfile.close()

            mediaplayerwrong?.prepare()

            mediaplayerwrong?.isLooping = false

            mediaplayerwrong?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    mediaplayerwrong?.start()
                }
            })

        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Shows the loaded interstitial unless MyApp.billing.rekOff is true, then lets the default
     * back handling close the activity.
     */
    override fun onBackPressed() {
        if (MyApp.billing.rekOff) {
            val mAdView = findViewById<AdView>(R.id.mAdViewTT)
            mAdView.visibility = View.INVISIBLE
        } else {
            MyApp.iAds.Show(this)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Освобождение ресурсов MediaPlayer
        super.onDestroy()
        mediaplayerquestion?.release()
        mediaplayergood?.release()
        mediaplayerwrong?.release()
    }

    /**
     * Draws the question and its choices for _position. The navigation buttons are disabled while
     * the views are being filled.
     */
    private fun init (_position:Int,_razdel: String) {
        findViewById<ImageView>(R.id.nextbutton).setEnabled(false)
        findViewById<ImageView>(R.id.prevbutton).setEnabled(false)
        // In "all" mode the argument is ignored: (1 until size+1).random() gives 1..size, and
        // subtracting 1 makes it 0..size-1. With 50 questions that is 0 to 49.
        if(razdel!="all") {
            position = _position
        }else{
            position = (1 until textsM.size+1).random()-1
        }
        val sp = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
        if (sp != null) {
            val edit = sp.edit()
            // The stored value is _position, so in "all" mode it is the requested index, not the
            // random one shown.
            edit.putInt(razdel + "_position", _position)
            // commit writes synchronously, so the position is saved before the views are updated.
            edit.commit()
            findViewById<TextView>(R.id.textView).setText(textsM[position])
            // The correct answer is first placed in t1, and the swap further down moves it into
            // this randomly chosen slot.
            randomgoodanswer = IntRange(1, 3).random()
            var separators = 0
            // Counts ';' in the answer entry. The first field is always the correct answer and the
            // rest are wrong choices, so "a;b;c" gives separators = 2 and three choices.
            for(symbol in goods[position]){
                if(";".contains(symbol)){
                    separators +=1
                }
            }
            findViewById<TextView>(R.id.t2).setVisibility(View.VISIBLE)
            // Two separators give three parts, which go into t1, t2 and t3 in order.
            if(separators ==2){
                findViewById<TextView>(R.id.t1).setText(goods[position].split(";")[0])
                findViewById<TextView>(R.id.t2).setText(goods[position].split(";")[1])
                findViewById<TextView>(R.id.t3).setText(goods[position].split(";")[2])
            }else if(separators ==1) {
                findViewById<TextView>(R.id.t1).setText(goods[position].split(";")[0])
                findViewById<TextView>(R.id.t3).setText(goods[position].split(";")[1])
                findViewById<TextView>(R.id.t2).setVisibility(View.INVISIBLE)
                if(randomgoodanswer == 2){
                    randomgoodanswer = 3
                }
            }else{
                findViewById<TextView>(R.id.t1).setText(goods[position])
                var ch = goods[(1 until goods.size).random()]
                if(ch.contains(";",true)){
                    findViewById<TextView>(R.id.t2).setText(ch.split(";")[0])
                }else{
                    findViewById<TextView>(R.id.t2).setText(ch)
                }
                ch = goods[(1 until goods.size).random()]
                if(ch.contains(";",true)){
                    findViewById<TextView>(R.id.t3).setText(ch.split(";")[0])
                }else{
                    findViewById<TextView>(R.id.t3).setText(ch)
                }
            }
            // Exchanges t1 with the chosen slot. With randomgoodanswer 3, the correct text moves
            // to t3 and t3's old text moves to t1; with 1 nothing moves.
            if(randomgoodanswer==2){
                val slotText = findViewById<TextView>(R.id.t2).text
                findViewById<TextView>(R.id.t2).text = findViewById<TextView>(R.id.t1).text
                findViewById<TextView>(R.id.t1).text = slotText
            }else if(randomgoodanswer==3){
                val slotText = findViewById<TextView>(R.id.t3).text
                findViewById<TextView>(R.id.t3).text = findViewById<TextView>(R.id.t1).text
                findViewById<TextView>(R.id.t1).text = slotText
            }
            findViewById<ImageView>(R.id.nextbutton).setEnabled(true)
            findViewById<ImageView>(R.id.prevbutton).setEnabled(true)

        }

    }

    /**
     * Throws Resources.NotFoundException for a null name; otherwise getIdentifier returns the id,
     * or 0 when no resource of that name and type exists.
     */
    fun Context.resIdByName(resIdName: String?, resType: String): Int {
        if(null == resIdName) throw Resources.NotFoundException()
        return resources.getIdentifier(resIdName, resType, packageName)
    }
}
