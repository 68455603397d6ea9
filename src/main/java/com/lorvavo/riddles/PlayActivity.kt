/*
 * Plays a riddle quiz for one section, named by the "razd" intent extra, showing one riddle at a
 * time. Each riddle has a text from the texts1 array, a spoken question asset named section plus
 * (position+1) plus ".mp3", three answer drawables, and a correct answer number in the goods1
 * array. init loads a riddle and saves its index under the section's "_position" key; onCreate
 * restores that index. Tapping an answer plays a good or bad clip, and the good clip's completion
 * moves on to the next riddle. Next and previous wrap around, and ad calls run only while
 * MyApp.billing.rekOff is false.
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

class PlayActivity : AppCompatActivity() {
    /**
     * Zero-based index shared by textsM and goods, while asset and drawable names count from one;
     * for example, razdel "a" with position 4 loads "a5.mp3" and "a5_1".
     */
    private var position = 0
    /**
     * Prefixes the saved-position key and every asset and drawable name used by init.
     */
    private var razdel = ""
    private var textsM = mutableListOf<String>()
    /**
     * Correct answer number for each riddle, indexed like textsM; clickAnswer compares it with 1,
     * 2 or 3 from the tapped image.
     */
    private var goods = mutableListOf<Int>()
    private var mediaplayerquestion: MediaPlayer? = MediaPlayer()
    private var mediaplayergood: MediaPlayer? = MediaPlayer()
    private var mediaplayerwrong: MediaPlayer? = MediaPlayer()
    /**
     * Set false when the question clip starts and true when it completes.
     */
    private var isEndQuestion = false
    private  val PREFERENCE_FILE_KEY = "riddles"
    private var soundpool: SoundPool? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.FullscreenTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity)

        // Hides the status bar through WindowInsetsController on API 30 and above, and through the
        // older visibility flag below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        // String?.toString() turns a missing extra into the text "null", which then prefixes the
        // saved key and the asset names.
        razdel = intent.getStringExtra("razd").toString()

        val sharedPref = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE) ?: return

        // Restores the last riddle seen in this section, or 0 on first visit.
        position = sharedPref.getInt(razdel+"_position", 0)

        // Both arrays come from texts1 and goods1 whatever razdel is, and position indexes both,
        // so goods1 needs at least as many entries as texts1.
        val texts: Array<out String> = resources.getStringArray(R.array.texts1)
        val validGoods = resources.getIntArray(R.array.goods1)

        textsM = ArrayList()
        textsM.addAll(texts)

        goods = ArrayList()
        goods.addAll(validGoods.toList())

        // Toggles the current question clip between paused and playing and shows the icon for the
        // opposite action.
        findViewById<ImageView>(R.id.playbutton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (mediaplayerquestion?.isPlaying == true){
                    mediaplayerquestion?.pause()
                    findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_play)
                }else{
                    mediaplayerquestion?.start()
                    findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_pause)
                }
            }

        })

        // Wraps from the last riddle to the first; with 10 texts, position 9 goes to 0. The clip
        // is stopped first because init releases it.
        findViewById<ImageView>(R.id.nextbutton).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(p0: View?) {
                mediaplayerquestion?.stop()
                if (position == textsM.size-1){
                    init(0, razdel)
                }else{
                    init(position+1, razdel)
                }

            }

        })
        // Wraps from the first riddle to the last; with 10 texts, position 0 goes to 9.
        findViewById<ImageView>(R.id.prevbutton).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(p0: View?) {
                mediaplayerquestion?.stop()
                if (position == 0){
                    init(textsM.size-1, razdel)
                }else
                    init(position-1, razdel)
            }

        })

        // Leaves through onBackPressed so the same ad handling runs as for the system back key.
        findViewById<ImageView>(R.id.listbutton).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(p0: View?) {
                mediaplayerquestion?.stop()
                onBackPressed()
            }

        })

        // The three answer images pass 1, 2 and 3, the values stored in goods.
        findViewById<ImageView>(R.id.t1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                clickAnswer(1)
            }

        })
        findViewById<ImageView>(R.id.t2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                clickAnswer(2)
            }

        })
        findViewById<ImageView>(R.id.t3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                clickAnswer(3)
            }

        })

        // Shows the restored riddle and saves its index again.
        init(position, "t")

        // When rekOff is true, the ad view is only hidden; otherwise a banner is shown and
        // MyApp.iAds.Load is called so onBackPressed can call Show later.
        if (MyApp.billing.rekOff) {
            val mAdView = findViewById<AdView>(R.id.mAdView)
            mAdView.visibility = View.INVISIBLE
        } else {
            var ads = BannerAds()
            ads.showBanner(this, this, R.id.mAdView)
            MyApp.iAds.Load(this)
        }
    }

    /**
     * A match with goods[position] stops the question and plays good1 or good2, then moves to the
     * next riddle with wraparound. A mismatch plays bad1 or bad2 and stays on the same riddle.
     * Random().nextInt(2) + 1 gives 1 or 2.
     */
    private fun clickAnswer(click: Int){
        if (goods[position] == click){
            if (mediaplayerquestion != null && mediaplayerquestion!!.isPlaying) {
                mediaplayerquestion!!.stop()
            }
            // Releasing the previous player before making a new one frees its resources, and a new
            // correct tap cuts off an earlier clip.
            mediaplayergood?.release()
            mediaplayergood = MediaPlayer()

            val goodfile = this.assets.openFd("good" + (Random().nextInt(2) + 1) + ".mp3")
            
            mediaplayergood?.setDataSource(goodfile.fileDescriptor, goodfile.startOffset, goodfile.length)
            // The descriptor is closed once setDataSource has taken it.
            goodfile.close()
            mediaplayergood?.setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                // Advances exactly as the next button does, stopping the question clip first.
                override fun onCompletion(p0: MediaPlayer) {
                    mediaplayerquestion?.stop()
                    if (position == textsM.size - 1) {
                        init(0, razdel)
                    } else {
                        init(position + 1, razdel)
                    }

                }
            })

            mediaplayergood?.isLooping = false
            mediaplayergood?.prepare()
            mediaplayergood?.setOnPreparedListener(object :
                MediaPlayer.OnPreparedListener {
                override fun onPrepared(p0: MediaPlayer) {
                    mediaplayergood?.start()
                }

            })

        }else{
            // The wrong-answer player is replaced the same way, so repeated wrong taps restart the
            // sound instead of stacking players.
            mediaplayerwrong?.release()
            mediaplayerwrong = MediaPlayer()
            val wrongfile = this.assets.openFd("bad" + (Random().nextInt(2) + 1) + ".mp3")

            mediaplayerwrong?.setDataSource(wrongfile.fileDescriptor, wrongfile.startOffset, wrongfile.length)
            wrongfile.close()
            mediaplayerwrong?.prepare()
            mediaplayerwrong?.isLooping = false
            mediaplayerwrong?.setOnPreparedListener(object :
                MediaPlayer.OnPreparedListener {
                override fun onPrepared(p0: MediaPlayer) {
                    mediaplayerwrong?.start()
                }

            })


        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

    }

    /**
     * Releases all three players when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaplayerquestion?.release()
        mediaplayergood?.release()
        mediaplayerwrong?.release()
    }

    /**
     * Next and previous stay disabled while the riddle loads. The index is saved with commit,
     * which writes synchronously, before the text, audio and images change. Any position outside
     * textsM makes textsM[position] throw.
     */
    private fun init(newposition: Int, newRazdel: String){
        findViewById<ImageView>(R.id.nextbutton).isEnabled = false
        findViewById<ImageView>(R.id.prevbutton).isEnabled = false
        position = newposition
        val sharedPref = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)?:return
        with(sharedPref.edit()) {
            putInt(razdel+"_position", newposition)
            commit()
        }

        findViewById<TextView>(R.id.textView).text = textsM[position]

        // Only a new MediaPlayer is ever assigned to this field, so the !! does not meet null
        // here.
        mediaplayerquestion!!.release()
        mediaplayerquestion = MediaPlayer()

        // openFd throws if no asset has this name, for example "a3.mp3" for razdel "a" at position
        // 2.
        val mydataSource = applicationContext.assets.openFd(razdel+(position+1)+".mp3")
        mediaplayerquestion?.setDataSource(mydataSource.fileDescriptor, mydataSource.startOffset, mydataSource.length)
        mydataSource.close()
        mediaplayerquestion?.prepare()
        mediaplayerquestion?.isLooping = false
        mediaplayerquestion?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(p0: MediaPlayer) {
                mediaplayerquestion?.start()
                isEndQuestion = false
                findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_pause)
            }
        })

        // Returning false lets MediaPlayer also call the completion listener, which then marks the
        // question ended and shows the play icon.
        mediaplayerquestion?.setOnErrorListener(object : MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {

                findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_play)
                mp?.stop()
                return false
            }

        })

        // After completion, the play button's start() plays the question again from the beginning.
        mediaplayerquestion?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
                isEndQuestion = true
                findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.player_play)
            }

        })

        // getIdentifier returns 0 for a missing drawable, and setImageResource(0) leaves the image
        // empty. For example, razdel "a" at position 2 gives "a3_1", "a3_2" and "a3_3".
        findViewById<ImageView>(R.id.t1).setImageResource(resources.getIdentifier(razdel+(position+1)+"_1", "drawable", packageName))
        findViewById<ImageView>(R.id.t2).setImageResource(resources.getIdentifier(razdel+(position+1)+"_2", "drawable", packageName))
        findViewById<ImageView>(R.id.t3).setImageResource(resources.getIdentifier(razdel+(position+1)+"_3", "drawable", packageName))

        findViewById<ImageView>(R.id.nextbutton).isEnabled = true
        findViewById<ImageView>(R.id.prevbutton).isEnabled = true
    }

    /**
     * Without rekOff, MyApp.iAds.Show is called before super finishes the screen.
     */
    override fun onBackPressed() {
        if (MyApp.billing.rekOff) {
            val mAdView = findViewById<AdView>(R.id.mAdView)
            mAdView.visibility = View.INVISIBLE
        } else {
            MyApp.iAds.Show(this)
        }
        super.onBackPressed()
    }

    /**
     * Resolves a resource id by name and type in this package, and throws NotFoundException when
     * the name is null.
     */
    fun Context.resIdByName(resIdName: String?, resType: String): Int {
        resIdName?.let {
            return resources.getIdentifier(it, resType, packageName)
        }
        throw Resources.NotFoundException()
    }
}
