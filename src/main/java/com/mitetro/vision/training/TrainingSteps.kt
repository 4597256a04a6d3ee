/*
 * Builds the ordered training sequences for two tracking modes, one driven by head position and
 * one by pupil position, as lists of TrainingStep values. Each step pairs text read from the
 * Context with a target point, an icon and a checkMovement predicate that receives the current x
 * and y and the step itself. Point checks test the current coordinates against fixed bands or
 * against the private distance helper. Sweep checks ignore the current point and scan the step's
 * head or pupil history of coordinate pairs. Two steps in each list have predicates that always
 * return false.
 */
package com.mitetro.vision.training

import android.content.Context
import com.mitetro.vision.R

/**
 * Holds no state of its own, so the builders can be called repeatedly; each call goes through
 * listOf and returns a new list, with titles and texts resolved through the Context passed in at
 * that moment.
 */
object TrainingSteps {
    
    /**
     * Returns eleven steps with ids 1 to 11 in list order. The welcome check passes within 0.15 of
     * the centre: (0.6, 0.6) gives about 0.141 and passes, while (0.62, 0.6) gives about 0.156 and
     * fails. The sweep steps 2 and 3 need history entries on both sides, below 0.3 and above 0.7;
     * no single pair can meet both, so an empty or one-sample history always fails. Steps 4 and 5
     * never pass through checkMovement. Swipe checks accept only an x strictly between 0.3 and
     * 0.7.
     */
    fun getHeadSteps(context: Context) = listOf(
        TrainingStep(
            id = 1,
            title = context.getString(R.string.training_head_mode),
            description = context.getString(R.string.training_step_welcome_desc),
            instruction = context.getString(R.string.training_step_welcome_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_head,
            checkMovement = { x, y, _ ->
                distance(x, y, 0.5f, 0.5f) < 0.15f
            }
        ),
        TrainingStep(
            id = 2,
            title = context.getString(R.string.training_step_left_right_title),
            description = context.getString(R.string.training_step_left_right_desc),
            instruction = context.getString(R.string.training_step_left_right_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_head_left_right,
            checkMovement = { _, _, step ->
                step.headHistoryRef.any { it.first < 0.3f } && 
                step.headHistoryRef.any { it.first > 0.7f }
            }
        ),
        TrainingStep(
            id = 3,
            title = context.getString(R.string.training_step_up_down_title),
            description = context.getString(R.string.training_step_up_down_desc),
            instruction = context.getString(R.string.training_step_up_down_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_head_up_down,
            checkMovement = { _, _, step ->
                step.headHistoryRef.any { it.second < 0.3f } && 
                step.headHistoryRef.any { it.second > 0.7f }
            }
        ),
        TrainingStep(
            id = 4,
            title = context.getString(R.string.training_step_click_title),
            description = context.getString(R.string.training_step_click_desc),
            instruction = context.getString(R.string.training_step_click_instruction),
            targetX = 0.5f,
            targetY = 0.4f,
            iconRes = R.drawable.ic_head_click,
            checkMovement = { _, _, _ -> false }
        ),
        TrainingStep(
            id = 5,
            title = context.getString(R.string.training_step_long_click_title),
            description = context.getString(R.string.training_step_long_click_desc),
            instruction = context.getString(R.string.training_step_long_click_instruction),
            targetX = 0.5f,
            targetY = 0.3f,
            iconRes = R.drawable.ic_head_click,
            checkMovement = { _, _, _ -> false }
        ),
        TrainingStep(
            id = 6,
            title = context.getString(R.string.training_step_swipe_down_title),
            description = context.getString(R.string.training_step_swipe_down_desc),
            instruction = context.getString(R.string.training_step_swipe_down_instruction),
            targetX = 0.5f,
            targetY = 0.05f,
            iconRes = R.drawable.ic_head_swipe,
            checkMovement = { x, y, _ ->
                y < 0.15f && x > 0.3f && x < 0.7f
            }
        ),
        TrainingStep(
            id = 7,
            title = context.getString(R.string.training_step_swipe_up_title),
            description = context.getString(R.string.training_step_swipe_up_desc),
            instruction = context.getString(R.string.training_step_swipe_up_instruction),
            targetX = 0.5f,
            targetY = 0.95f,
            iconRes = R.drawable.ic_head_swipe,
            checkMovement = { x, y, _ ->
                y > 0.85f && x > 0.3f && x < 0.7f
            }
        ),
        TrainingStep(
            id = 8,
            title = context.getString(R.string.training_step_back_home_title),
            description = context.getString(R.string.training_step_back_home_desc),
            instruction = context.getString(R.string.training_step_back_home_instruction),
            targetX = 0.1f,
            targetY = 0.9f,
            iconRes = R.drawable.ic_position,
            checkMovement = { x, y, _ ->
                x < 0.18f && y > 0.82f
            }
        ),
        TrainingStep(
            id = 9,
            title = context.getString(R.string.training_step_system_corners_title),
            description = context.getString(R.string.training_step_system_corners_desc),
            instruction = context.getString(R.string.training_step_system_corners_instruction),
            targetX = 0.9f,
            targetY = 0.1f,
            iconRes = R.drawable.ic_settings,
            checkMovement = { x, y, _ ->
                x > 0.82f && y < 0.18f
            }
        ),
        TrainingStep(
            id = 10,
            title = context.getString(R.string.training_step_menu_title),
            description = context.getString(R.string.training_step_menu_desc),
            instruction = context.getString(R.string.training_step_menu_instruction),
            targetX = 0.95f,
            targetY = 0.95f,
            iconRes = R.drawable.ic_menu,
            checkMovement = { x, y, _ ->
                x > 0.82f && y > 0.82f
            }
        ),
        TrainingStep(
            id = 11,
            title = context.getString(R.string.training_step_finish_title),
            description = context.getString(R.string.training_step_finish_desc),
            instruction = context.getString(R.string.training_step_finish_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_complete,
            checkMovement = { x, y, _ ->
                distance(x, y, 0.5f, 0.5f) < 0.2f
            }
        )
    )
    
    /**
     * Returns eight steps with ids 101 to 108. They reuse the head mode's text resources and
     * thresholds, but the sweep checks read pupilHistoryRef instead of headHistoryRef. The click
     * target sits at y 0.7 instead of 0.4. The three corner steps are left out, so the finish step
     * directly follows swipe up.
     */
    fun getPupilSteps(context: Context) = listOf(
        TrainingStep(
            id = 101,
            title = context.getString(R.string.training_pupil_mode),
            description = context.getString(R.string.training_step_welcome_desc),
            instruction = context.getString(R.string.training_step_welcome_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_pupil,
            checkMovement = { x, y, _ ->
                distance(x, y, 0.5f, 0.5f) < 0.15f
            }
        ),
        TrainingStep(
            id = 102,
            title = context.getString(R.string.training_step_left_right_title),
            description = context.getString(R.string.training_step_left_right_desc),
            instruction = context.getString(R.string.training_step_left_right_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_eyes_left_right,
            checkMovement = { _, _, step ->
                step.pupilHistoryRef.any { it.first < 0.3f } && 
                step.pupilHistoryRef.any { it.first > 0.7f }
            }
        ),
        TrainingStep(
            id = 103,
            title = context.getString(R.string.training_step_up_down_title),
            description = context.getString(R.string.training_step_up_down_desc),
            instruction = context.getString(R.string.training_step_up_down_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_eyes_up_down,
            checkMovement = { _, _, step ->
                step.pupilHistoryRef.any { it.second < 0.3f } && 
                step.pupilHistoryRef.any { it.second > 0.7f }
            }
        ),
        TrainingStep(
            id = 104,
            title = context.getString(R.string.training_step_click_title),
            description = context.getString(R.string.training_step_click_desc),
            instruction = context.getString(R.string.training_step_click_instruction),
            targetX = 0.5f,
            targetY = 0.7f,
            iconRes = R.drawable.ic_eyes_click,
            checkMovement = { _, _, _ -> false }
        ),
        TrainingStep(
            id = 105,
            title = context.getString(R.string.training_step_long_click_title),
            description = context.getString(R.string.training_step_long_click_desc),
            instruction = context.getString(R.string.training_step_long_click_instruction),
            targetX = 0.5f,
            targetY = 0.3f,
            iconRes = R.drawable.ic_eyes_click,
            checkMovement = { _, _, _ -> false }
        ),
        TrainingStep(
            id = 106,
            title = context.getString(R.string.training_step_swipe_down_title),
            description = context.getString(R.string.training_step_swipe_down_desc),
            instruction = context.getString(R.string.training_step_swipe_down_instruction),
            targetX = 0.5f,
            targetY = 0.05f,
            iconRes = R.drawable.ic_eyes_swipe,
            checkMovement = { x, y, _ ->
                y < 0.15f && x > 0.3f && x < 0.7f
            }
        ),
        TrainingStep(
            id = 107,
            title = context.getString(R.string.training_step_swipe_up_title),
            description = context.getString(R.string.training_step_swipe_up_desc),
            instruction = context.getString(R.string.training_step_swipe_up_instruction),
            targetX = 0.5f,
            targetY = 0.95f,
            iconRes = R.drawable.ic_eyes_swipe,
            checkMovement = { x, y, _ ->
                y > 0.85f && x > 0.3f && x < 0.7f
            }
        ),
        TrainingStep(
            id = 108,
            title = context.getString(R.string.training_step_finish_title),
            description = context.getString(R.string.training_step_finish_desc),
            instruction = context.getString(R.string.training_step_finish_instruction),
            targetX = 0.5f,
            targetY = 0.5f,
            iconRes = R.drawable.ic_complete,
            checkMovement = { x, y, _ ->
                distance(x, y, 0.5f, 0.5f) < 0.2f
            }
        )
    )
    
    /**
     * Gives the straight-line distance between two points in the same coordinate units as the
     * targets. Only the welcome and finish predicates use it, with radii 0.15 and 0.2.
     */
    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        // The square root keeps the result comparable to plain radii. For example, a point at
        // (0.5, 0.7) is 0.2 from the centre, which is exactly at the finish radius and fails the
        // strict check.
        return kotlin.math.sqrt(dx * dx + dy * dy)
    }
}
