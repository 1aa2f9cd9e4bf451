package com.galvivo.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity

/** The game's Activity: it joins the SDK first, and forwards every result to it. */
class GameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HiveActivity.onCreate(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        HiveActivity.onActivityResult(this, requestCode, resultCode, data)
    }
}
