package com.mitetro.vision.training

/**
 * One training step. The target position is normalised to 0..1 like the cursor view. timeout is
 * in milliseconds, 30 s by default.
 */
data class TrainingStep(
    val id: Int,
    val title: String,
    val description: String,
    val instruction: String,
    val targetX: Float,
    val targetY: Float,
    val iconRes: Int,
    val checkMovement: (
        x: Float,
        y: Float,
        step: TrainingStep
    ) -> Boolean,
    val hint: String = "",
    val timeout: Long = 30000
) {
    // История позиций головы и зрачков для проверки
    var headHistoryRef: List<Pair<Float, Float>> = emptyList()
    var pupilHistoryRef: List<Pair<Float, Float>> = emptyList()

    fun updateState(
        x: Float,
        y: Float,
        head: List<Pair<Float, Float>>,
        pupil: List<Pair<Float, Float>>
    ) {
        // Only the references are stored, with no copy. A caller that later mutates the lists
        // changes what checkMovement sees.
        headHistoryRef = head
        pupilHistoryRef = pupil
    }
}
