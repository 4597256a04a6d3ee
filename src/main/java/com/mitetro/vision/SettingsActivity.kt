package com.mitetro.vision

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity()
