package com.mitetro.vision

import android.content.Context
import android.view.View

class CursorView(context: Context) : View(context) {
    enum class CursorSizeVariant { STANDARD, LARGE, EXTRA_LARGE }
}
