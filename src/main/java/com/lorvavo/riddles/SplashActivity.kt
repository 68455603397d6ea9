/*
 * Shows a splash image that grows from nothing to full size with a bounce over ANIMATION_DURATION,
 * then opens MainActivity and finishes. It hides the status bar and calls MyApp.iAds.Load early
 * unless rekOff is set. The animator is kept in a field so onStop can pause it and onStart can
 * resume it.
 */
package com.lorvavo.riddles

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    /**
     * Length of the splash animation in milliseconds, so 2000 is two seconds.
     */
    val ANIMATION_DURATION: Long = 2000

    /**
     * The splash animation. It is paused while the screen is stopped, so the main screen opens
     * only once the user is back.
     */
    private var splashAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        if (!MyApp.billing.rekOff) {
            MyApp.iAds.Load(this)
        }

        startAnimation()
    }

    private fun startAnimation() {
        // задаем анимацию картинки на splash экране
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        splashAnimator = animator
        // Each frame sets both scales to the same animated value, so the image grows evenly from 0
        // to 1.
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            findViewById<ImageView>(R.id.imgSplash).scaleX = value
            findViewById<ImageView>(R.id.imgSplash).scaleY = value
        }

        // BounceInterpolator makes the scale bounce as it settles at full size.
        animator.interpolator = BounceInterpolator()
        animator.duration = ANIMATION_DURATION
        val mainIntent = Intent(this, MainActivity::class.java)

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // переходим в главное окно после завершения анимации
                startActivity(mainIntent)
                // Finishing removes the splash screen, so pressing back in MainActivity does not
                // return to it.
                finish()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        animator.start()
    }

    override fun onStart() {
        super.onStart()
        // On the first onStart after onCreate the animator is running, not paused, so resume has
        // no effect.
        splashAnimator?.resume()
    }

    override fun onStop() {
        splashAnimator?.pause()
        super.onStop()
    }
}
