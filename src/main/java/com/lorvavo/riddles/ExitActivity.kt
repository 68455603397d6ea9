package com.lorvavo.riddles

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Closes the app: it has no layout and finishes its task as soon as it is created.
 */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
    }
}
