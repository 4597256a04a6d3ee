/*
 * Drives the app's main screen: it gates starting the cursor service behind camera, overlay,
 * accessibility and per-mode calibration checks, and turns stopping into a confirmation dialog
 * that closes itself after a countdown. The isServiceRunning flag is the shared state; button
 * taps, service broadcasts, onResume and the service's static query all write it, and updateUI
 * redraws the start/stop button and mode block from it. Accessibility state is re-read from the
 * secure setting on create, on resume, before a start and on every change reported by a content
 * observer. While the stop dialog is open a TOGGLE_CLIPPING broadcast with enabled=true is in
 * effect, and every way of closing it sends false.
 */
package com.mitetro.vision

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.mitetro.vision.databinding.ActivityMainBinding
import com.mitetro.vision.training.TrainingActivity

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Local view of whether VisionService runs; set right away by startCursorService and
     * stopCursorService, then overwritten by the SERVICE_STARTED/SERVICE_STOPPED broadcasts and by
     * VisionService.isServiceRunningStatic in restoreServiceState and onResume.
     */
    private var isServiceRunning = false
    /**
     * Result of the last checkAccessibilityStatus call; false until it runs and whenever reading
     * the setting throws.
     */
    private var isAccessibilityEnabled = false
    /**
     * The stop-confirmation dialog currently built, or null; dismissConfirmDialog clears it
     * together with its countdown tick.
     */
    internal var confirmDialog: AlertDialog? = null
    /**
     * Main-looper handler that runs the once-per-second countdown ticks, so they can change the
     * dialog directly.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The pending countdown tick, kept so dismissConfirmDialog can cancel it.
     */
    private var countdownRunnable: Runnable? = null
    /**
     * Countdown length in seconds, refreshed from UserPreferences.confirmStopSeconds in onCreate
     * and onResume; only the integer part is used, so 3.9 counts down from 3.
     */
    private var confirmCountdown = 3f

    /**
     * Camera permission request; a grant moves on to the overlay check, a refusal shows a dialog
     * that leads to the app's details screen.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            checkOverlayPermission()
        } else {
            showPermissionDeniedDialog()
        }
    }

    // Receiver для обновления состояния при запуске и остановке сервиса
    private val serviceStateReceiver = object : BroadcastReceiver() {
        // Keeps the button in sync when the service starts or stops, including stops that were not
        // started from this screen.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "SERVICE_STOPPED" -> {
                    Log.d("mylog", "📨 Received SERVICE_STOPPED broadcast")
                    isServiceRunning = false
                    // updateUI in the stopped state also calls dismissConfirmDialog, so a stop
                    // prompt that is still open closes here.
                    updateUI()
                    Toast.makeText(this@MainActivity,
                        getString(R.string.cursor_stopped),
                        Toast.LENGTH_SHORT).show()
                }
                "SERVICE_STARTED" -> {
                    Log.d("mylog", "📨 Received SERVICE_STARTED broadcast")
                    isServiceRunning = true
                    updateUI()
                }
            }
        }
    }

    /**
     * On return from the overlay settings screen, checkOverlayPermission runs again, so the screen
     * opens again as long as the permission is missing, and updateUI runs once it is granted.
     */
    private val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        checkOverlayPermission()
    }

    /**
     * Called on the main looper when ENABLED_ACCESSIBILITY_SERVICES changes, so the status label
     * follows a toggle in system settings without waiting for a resume.
     */
    private val accessibilityObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Log.d("mylog", "🔄 Accessibility settings changed, updating status...")
            checkAccessibilityStatus()
            updateUI()
        }
    }

    // Receiver для отображения диалога остановки
    private val stopDialogReceiver = object : BroadcastReceiver() {
        // Lets another component ask for the stop prompt by broadcast while this activity is
        // alive; showConfirmStopDialog ignores the request if the dialog is already visible.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "SHOW_STOP_DIALOG") {
                Log.d("mylog", "📨 Received SHOW_STOP_DIALOG broadcast")
                showConfirmStopDialog()
            }
        }
    }

    companion object {
        private const val TAG = "mylog"
        /**
         * handleIntent compares the launching intent's action with this value, while
         * stopDialogReceiver matches the plain SHOW_STOP_DIALOG action.
         */
        const val ACTION_SHOW_STOP_DIALOG = "com.mitetro.vision.SHOW_STOP_DIALOG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Preferences are loaded before setupButtons and the first updateUI, which read
        // controlMode and the calibration flags; confirmCountdown is taken from them too.
        CalibrationData.load(this)
        UserPreferences.load(this)
        confirmCountdown = UserPreferences.confirmStopSeconds

        setupButtons()
        // checkPermissions can call updateUI while isServiceRunning is still false;
        // restoreServiceState afterwards reads the real state and redraws.
        checkPermissions()
        registerAccessibilityObserver()
        checkAccessibilityStatus()
        restoreServiceState()

        // Регистрируем receiver для обновления состояния сервиса
        val filter = IntentFilter().apply {
            addAction("SERVICE_STOPPED")
            addAction("SERVICE_STARTED")
        }
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so only this app
        // and the system can deliver to it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(serviceStateReceiver, filter)
        }

        // Регистрируем receiver для диалога остановки
        val stopDialogFilter = IntentFilter().apply {
            addAction("SHOW_STOP_DIALOG")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopDialogReceiver, stopDialogFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopDialogReceiver, stopDialogFilter)
        }

        // Обрабатываем intent при холодном старте
        handleIntent(intent)

        // Runs last, so on a first launch the training dialog appears over a screen that is
        // already drawn, and it can stack with a stop prompt opened by handleIntent.
        checkFirstLaunch()
    }

    private fun checkFirstLaunch() {
        // Only Skip sets isTrainingCompleted and saves it; Start leaves the flag as it is, so this
        // check runs its course again on the next onCreate.
        if (!UserPreferences.isTrainingCompleted) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.training_dialog_title))
                .setMessage(getString(R.string.training_dialog_message))
                .setPositiveButton(getString(R.string.training_dialog_start)) { _, _ ->
                    startActivity(Intent(this, TrainingActivity::class.java))
                }
                .setNegativeButton(getString(R.string.training_dialog_skip)) { _, _ ->
                    UserPreferences.isTrainingCompleted = true
                    UserPreferences.save(this)
                }
                .setCancelable(false)
                .show()
        }
    }



    /**
     * While the activity is alive, a new launch intent arrives here instead of in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Обрабатываем intent при повторном открытии активити
        setIntent(intent)
        // The setIntent just above makes getIntent return this newer intent from now on.
        handleIntent(intent)
    }
    private fun handleIntent(intent: Intent?) {
        // A null intent or any other action does nothing.
        if (intent?.action == ACTION_SHOW_STOP_DIALOG) {
            showConfirmStopDialog()
        }
    }


    private fun restoreServiceState() {
        isServiceRunning = isServiceRunning(VisionService::class.java)
        Log.d("mylog", "🔄 Service state restored: isRunning=$isServiceRunning")
        updateUI()
    }

    /**
     * Only VisionService gets an answer, from its static running flag; any other class yields
     * false without asking the system.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        return if (serviceClass.name == VisionService::class.java.name) {
            VisionService.isServiceRunningStatic()
        } else {
            false
        }
    }

    private fun registerAccessibilityObserver() {
        // A failed registration is logged and swallowed, so accessibility status is then refreshed
        // only on create, on resume and before a start.
        try {
            // notifyForDescendants is false, so only changes to exactly this setting's URI are
            // reported.
            contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false,
                accessibilityObserver
            )
            Log.d("mylog", "📡 Accessibility observer registered")
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to register observer", e)
        }
    }

    /**
     * Exceptions are ignored so onDestroy can go on to unregister the receivers.
     */
    private fun unregisterAccessibilityObserver() {
        try {
            contentResolver.unregisterContentObserver(accessibilityObserver)
            Log.d("mylog", "📡 Accessibility observer unregistered")
        } catch (e: Exception) {
            // Игнорируем
        }
    }

    private fun setupButtons() {
        // One button toggles: a running service gets the confirmation dialog instead of an
        // immediate stop.
        binding.startButton.setOnClickListener {
            if (isServiceRunning) {
                showConfirmStopDialog()
            } else {
                startCursorService()
            }
        }

        binding.settingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        binding.accessibilityButton.setOnClickListener {
            openAccessibilitySettings()
        }

        binding.trainingButton.setOnClickListener {
            startActivity(Intent(this, TrainingActivity::class.java))
        }
    }

    private fun showConfirmStopDialog() {
        // A repeated request while the prompt is visible keeps the running countdown instead of
        // restarting it.
        if (confirmDialog?.isShowing == true) return

        // Clears any stale hidden dialog and its scheduled tick before a new one is built.
        dismissConfirmDialog()

        // Clipping is switched on before the dialog shows; each way out below, including the
        // dismiss listener and a failed show, sends false again.
        sendClippingUpdate(true)

        val title = getString(R.string.stop_cursor_title)
        val message = getString(R.string.stop_cursor_message, confirmCountdown.toInt())

        // Example: confirmCountdown 3.0 gives secondsLeft 3; the ticks at 1 s and 2 s show 2 and
        // 1, and the tick at 3 s reaches 0 and closes the dialog without stopping the service.
        // With 0, the first tick takes it to -1 and closes the dialog after 1 s.
        var secondsLeft = confirmCountdown.toInt()

        confirmDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.stop_cursor_yes)) { _, _ ->
                stopCursorService()
                // stopCursorService has already run updateUI, whose stopped branch calls
                // dismissConfirmDialog, so this call finds nothing left to close.
                dismissConfirmDialog()
                sendClippingUpdate(false)
            }
            .setNegativeButton(getString(R.string.stop_cursor_no)) { _, _ ->
                dismissConfirmDialog()
                sendClippingUpdate(false)
            }
            .setOnDismissListener {
                sendClippingUpdate(false)
            }
            .setCancelable(false)
            .create()

        // A failed show is logged and clipping is turned back off.
        try {
            confirmDialog?.show()
        } catch (e: Exception) {
            Log.e("MainActivity", "Error showing dialog", e)
            sendClippingUpdate(false)
        }

        // The runnable reposts itself and so needs a reference to itself; declaring the var first
        // makes that possible inside the object.
        var localRunnable: Runnable? = null
        localRunnable = object : Runnable {
            override fun run() {
                // The value is decremented before the test, so the dialog closes on the tick where
                // the count would show 0; <= also covers a start value of 0 or below.
                secondsLeft--
                if (secondsLeft <= 0) {
                    // A timeout only closes the prompt; the service keeps running.
                    dismissConfirmDialog()
                    sendClippingUpdate(false)
                    Toast.makeText(this@MainActivity,
                        getString(R.string.stop_cursor_timeout),
                        Toast.LENGTH_SHORT).show()
                    return
                }
                // Rewrites the message with the seconds left, using the same format resource as
                // the first text.
                confirmDialog?.setMessage(
                    getString(R.string.stop_cursor_message, secondsLeft)
                )
                handler.postDelayed(localRunnable!!, 1000)
            }
        }

        // The first tick comes one second after the dialog shows; the runnable is stored so
        // dismissConfirmDialog can cancel it.
        handler.postDelayed(localRunnable, 1000)
        countdownRunnable = localRunnable
    }

    internal fun sendClippingUpdate(enabled: Boolean) {
        // Broadcast toggled around the stop prompt; setPackage keeps it inside this app.
        val intent = Intent("TOGGLE_CLIPPING")
        intent.setPackage(packageName)
        intent.putExtra("enabled", enabled)
        sendBroadcast(intent)
        Log.d("mylog", "🔄 Sent clipping update: $enabled")
    }

    internal fun dismissConfirmDialog() {
        // Cancels the tick before dismissing, so a pending tick never touches a closed or null
        // dialog; with nothing open the call does nothing.
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
        // dismiss sets off the dialog's dismiss listener, which sends the clipping-off broadcast.
        confirmDialog?.dismiss()
        confirmDialog = null
    }

    private fun startCursorService() {
        // Re-reads the setting now instead of relying on the last cached value.
        checkAccessibilityStatus()
        if (!isAccessibilityEnabled) {
            showAccessibilityRequiredDialog()
            return
        }

        // Any mode other than head is checked against the pupil calibration flag.
        val mode = UserPreferences.controlMode
        val isCalibrated = if (mode == "head") {
            UserPreferences.isHeadCalibrated
        } else {
            UserPreferences.isPupilCalibrated
        }

        if (!isCalibrated) {
            showCalibrationRequiredDialog(mode)
            return
        }

        val intent = Intent(this, VisionService::class.java)
        // isServiceRunning is set at once; later SERVICE_STARTED/STOPPED broadcasts and onResume
        // overwrite it with the service's own state.
        startService(intent)
        isServiceRunning = true
        updateUI()
        Toast.makeText(this, getString(R.string.cursor_started), Toast.LENGTH_SHORT).show()
    }

    private fun stopCursorService() {
        // Besides stopService, a STOP_SERVICE broadcast limited to this package is sent.
        stopService(Intent(this, VisionService::class.java))
        isServiceRunning = false
        updateUI()
        val stopIntent = Intent("STOP_SERVICE")
        stopIntent.setPackage(packageName)
        sendBroadcast(stopIntent)
        Toast.makeText(this, getString(R.string.cursor_stopped), Toast.LENGTH_SHORT).show()
    }

    private fun checkAccessibilityStatus() {
        try {
            // The flattened form is package/fully.qualified.ClassName; expectedShort is the
            // package-relative form with a leading dot, and either one may appear in the setting.
            val expectedFull = android.content.ComponentName(
                this,
                VisionAccessibilityService::class.java
            ).flattenToString()

            val expectedShort = "$packageName/.VisionAccessibilityService"

            // The setting is a colon-separated list of enabled components and is null when none is
            // set, which yields false.
            val enabledServices = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )

            Log.d(TAG, "Full: $expectedFull")
            Log.d(TAG, "Short: $expectedShort")
            Log.d(TAG, "Enabled: $enabledServices")

            // Example: for "x.y/.Other:" followed by expectedFull, contains matches at once; the
            // per-entry loop also accepts exact matches after trimming spaces, plus any entry with
            // this package prefix and this class-name suffix.
            isAccessibilityEnabled = enabledServices?.let { services ->
                val servicesList = services.split(":")

                services.contains(expectedFull) ||
                        services.contains(expectedShort) ||
                        servicesList.any {
                            // The endsWith check accepts any entry of this package whose class name
                            // ends this way.
                            it.trim() == expectedFull ||
                                    it.trim() == expectedShort ||
                                    (it.trim().startsWith("$packageName/") && it.trim().endsWith(".VisionAccessibilityService"))
                        }
            } ?: false

            Log.d(TAG, "Accessibility: $isAccessibilityEnabled")

        } catch (e: Exception) {
            Log.e("MainActivity", "Error checking accessibility", e)
            isAccessibilityEnabled = false
        }

        // When the call comes from onCreate, onResume or the observer it is already on the main
        // thread, so the block runs at once.
        runOnUiThread {
            if (isAccessibilityEnabled) {
                // The enable button is hidden while the accessibility service is on.
                binding.accessibilityButton.visibility = View.GONE
                binding.accessibilityStatus.text = getString(R.string.accessibility_status_on)
                binding.accessibilityStatus.setTextColor(
                    ContextCompat.getColor(this, R.color.status_running)
                )
            } else {
                binding.accessibilityButton.visibility = View.VISIBLE
                binding.accessibilityStatus.text = getString(R.string.accessibility_status_off)
                binding.accessibilityStatus.setTextColor(
                    ContextCompat.getColor(this, R.color.button_stop)
                )
            }
        }
    }

    private fun openAccessibilitySettings() {
        try {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)

            // On Android 11 and later the settings intent first carries the flattened component
            // under the :settings:fragment_args_key extra; if starting it throws, the plain intent
            // below is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val component = ComponentName(this, VisionAccessibilityService::class.java)
                    val directIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
                        putExtra(":settings:fragment_args_key", component.flattenToString())
                    }
                    startActivity(directIntent)
                    return
                } catch (e: Exception) {
                    Log.w("MainActivity", "Direct intent failed, using fallback", e)
                }
            }

            startActivity(intent)

        } catch (e: Exception) {
            showManualAccessibilityInstructions()
        }
    }

    private fun updateUI() {
        val mode = UserPreferences.controlMode
        val modeText = getString(if (mode == "head") R.string.mode_head else R.string.mode_pupil)
        // The fade-in replays on the start button on every call, including redraws that change
        // nothing.
        val fadeAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)

        val isHeadMode = mode == "head"

        if (isHeadMode) {
            binding.modeIcon.setImageResource(R.mipmap.head_mode_foreground)
        } else {
            binding.modeIcon.setImageResource(R.mipmap.eye_mode_foreground)
        }

        binding.modeValue.text = modeText

        // Running layout: an 80 dp square button pinned to the parent's end, between modeBlock and
        // settingsButton, with the training button hidden.
        if (isServiceRunning) {
            binding.modeStatus.visibility = View.VISIBLE
            binding.modeStatus.text = getString(R.string.mode_active)
            binding.modeStatus.setTextColor(ContextCompat.getColor(this, R.color.status_running))

            binding.trainingButton.visibility = View.GONE

            val params = binding.startButton.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
            params.width = dpToPx(80)
            params.height = dpToPx(80)
            // UNSET drops the start constraint so the button no longer stretches across the row.
            params.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToTop = binding.settingsButton.id
            params.topToBottom = binding.modeBlock.id
            params.marginStart = 0
            params.marginEnd = dpToPx(4)
            binding.startButton.layoutParams = params

            binding.startButton.text = getString(R.string.stop_button)
            binding.startButton.textSize = 28f
            binding.startButton.backgroundTintList = ContextCompat.getColorStateList(this, R.color.button_stop)
            binding.startButton.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            binding.startButton.startAnimation(fadeAnim)

        } else {
            binding.modeStatus.visibility = View.GONE

            binding.trainingButton.visibility = View.VISIBLE

            val params = binding.startButton.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
            // A width of 0 with both start and end constraints means match-constraints: the button
            // spans the parent minus the 4 dp margins.
            params.width = 0
            params.height = dpToPx(80)
            params.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToTop = binding.settingsButton.id
            params.topToBottom = binding.modeBlock.id
            params.marginStart = dpToPx(4)
            params.marginEnd = dpToPx(4)
            binding.startButton.layoutParams = params

            binding.startButton.text = getString(R.string.start_button)
            binding.startButton.textSize = 24f
            binding.startButton.backgroundTintList = ContextCompat.getColorStateList(this, R.color.button_start)
            binding.startButton.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            binding.startButton.startAnimation(fadeAnim)

            // Every stopped-state redraw closes a pending stop prompt, so a SERVICE_STOPPED
            // broadcast also ends the countdown.
            dismissConfirmDialog()
        }
    }

    /**
     * Truncates toward zero: at density 2.75, 80 dp is 220 px and 4 dp is 11 px; at 1.33, 4 dp
     * gives 5.32, stored as 5.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    /**
     * Camera comes first; the overlay check runs only once the camera is granted, either here or
     * from the request callback.
     */
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            checkOverlayPermission()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun checkOverlayPermission() {
        // Overlay permission is asked for through the system settings screen for this package, not
        // through a runtime dialog.
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            overlayPermissionLauncher.launch(intent)
        } else {
            updateUI()
        }
    }

    /**
     * Opens this app's details page, where the camera permission can be granted by hand.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.permission_camera_title))
            .setMessage(getString(R.string.permission_camera_message))
            .setPositiveButton(getString(R.string.permission_settings)) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                }
                startActivity(intent)
            }
            .setNegativeButton(getString(R.string.permission_close), null)
            .show()
    }

    private fun showAccessibilityRequiredDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.accessibility_required_title))
            .setMessage(getString(R.string.accessibility_required_message))
            .setPositiveButton(getString(R.string.accessibility_required_enable)) { _, _ ->
                openAccessibilitySettings()
            }
            .setNegativeButton(getString(R.string.permission_close), null)
            .show()
    }

    /**
     * The calibration success strings are reused as the mode name, lowercased and passed into the
     * message format.
     */
    private fun showCalibrationRequiredDialog(mode: String) {
        val modeText = if (mode == "head") {
            getString(R.string.calibration_success_head)
        } else {
            getString(R.string.calibration_success_pupil)
        }

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.calibration_required_title))
            .setMessage(getString(R.string.calibration_required_message, modeText.lowercase()))
            .setPositiveButton(getString(R.string.calibration_required_settings)) { _, _ ->
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            .setNegativeButton(getString(R.string.stop_cursor_no), null)
            .show()
    }

    private fun showManualAccessibilityInstructions() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.accessibility_manual_title))
            .setMessage(getString(R.string.accessibility_manual_message))
            .setPositiveButton(getString(R.string.help_dialog_ok), null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the same stores as onCreate each time the activity returns to the foreground, so
        // controlMode, the calibration flags and confirmStopSeconds hold the latest saved values
        // before the redraw.
        UserPreferences.load(this)
        CalibrationData.load(this)
        confirmCountdown = UserPreferences.confirmStopSeconds
        checkAccessibilityStatus()
        // Re-reads the service's static flag so the button matches the service even when no
        // broadcast arrived.
        isServiceRunning = isServiceRunning(VisionService::class.java)
        updateUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the prompt and its pending tick so neither outlives the activity.
        dismissConfirmDialog()
        unregisterAccessibilityObserver()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; each call has its own try so one failure does not skip the other.
        try {
            unregisterReceiver(serviceStateReceiver)
            Log.d("mylog", "📡 Service state receiver unregistered")
        } catch (e: Exception) {
            // Игнорируем
        }
        try {
            unregisterReceiver(stopDialogReceiver)
            Log.d("mylog", "📡 Stop dialog receiver unregistered")
        } catch (e: Exception) {
            // Игнорируем
        }
    }
}
