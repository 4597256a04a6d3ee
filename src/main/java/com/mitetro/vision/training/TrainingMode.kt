/*
 * Two modes, HEAD and PUPIL, with no data or behaviour attached.
 */
package com.mitetro.vision.training

enum class TrainingMode {
    HEAD, PUPIL
}
