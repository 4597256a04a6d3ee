package com.mitetro.vision.training

import androidx.appcompat.app.AppCompatActivity

class TrainingActivity : AppCompatActivity()
