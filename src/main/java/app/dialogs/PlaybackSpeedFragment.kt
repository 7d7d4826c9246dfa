package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.databinding.PlaybackSpeedBinding
import app.callbacks.VolumeStepClickListener
import app.util.AppUtil
import app.util.Logger2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import player.MusicPlayer
import kotlin.math.roundToInt

/**
 * Dialog fragment for adjusting the playback speed of the audio player.
 *
 * This fragment displays a bottom sheet dialog with controls for:
 * - Adjusting speed using a slider
 * - Editing the speed directly via an input field
 */
class PlaybackSpeedFragment : BottomSheetDialogFragment() {

    /** View binding for accessing dialog layout views. */
    var binding: PlaybackSpeedBinding? = null

    companion object {
        /**
         * Returns the current playback speed as a percentage (100 = normal speed).
         *
         * @return The playback speed as a percentage.
         */
        @JvmStatic
        fun getSpeedPercent(): Float {
            // With no player or parameters this reports 100. A speed of 1.25 gives 125.
            return (MusicPlayer.exoPlayer?.playbackParameters?.speed ?: 1f) * 100
        }
    }

    /**
     * Inflates the dialog view, initializes view binding, and sets up all UI controls.
     *
     * @param inflater LayoutInflater used to inflate the view.
     * @param container ViewGroup to attach the view to.
     * @param savedInstanceState Bundle containing saved state.
     * @return The root view of the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PlaybackSpeedBinding.inflate(inflater, container, false)

        binding!!.closeButton.setOnClickListener(PanelDismissClickListener(this))

        binding!!.volumeUpButton.setOnClickListener(VolumeUpClickListener(this))
        binding!!.volumeStepButton.setOnClickListener(VolumeStepClickListener(this, 1))
        binding!!.slider.addOnChangeListener(SpeedChangeListener(this))
        binding!!.volumeResetButton.setOnClickListener(VolumeResetClickListener(this))

        binding!!.speedInput.setOnEditorActionListener(DoneEditorActionListener(this))
        binding!!.editButton.setOnClickListener(SpeedInputClickListener(this))
        binding!!.submitButton.setOnClickListener(SubmitClickListener(this))
        binding!!.speedInput.onFocusChangeListener = InputFocusListener(this)

        // The listeners are attached before this call. Setting the slider here reaches
        // SpeedChangeListener with fromUser false, so the speed is not applied again.
        updateSpeedDisplay()
        updateButtonVisibility()

        return binding!!.root
    }

    /**
     * Updates the visibility of the edit button and submit button
     * based on whether the speed input field is focused.
     */
    fun updateButtonVisibility() {
        if (binding!!.speedInput.hasFocus()) {
            binding!!.editButton.visibility = View.GONE
            binding!!.submitButton.visibility = View.VISIBLE
        } else {
            binding!!.editButton.visibility = View.VISIBLE
            binding!!.submitButton.visibility = View.GONE
        }
    }

    /**
     * Updates the UI to display the current playback speed
     * in both the input field and the slider.
     */
    fun updateSpeedDisplay() {
        // The text shows the unclamped percent while the slider is held to 1..500. A 6.0 speed
        // shows 600 in the field and 500 on the slider.
        binding!!.speedInput.setText(getSpeedPercent().roundToInt().toString())

        // Any exception from setting the slider value is logged instead of crashing the dialog.
        try {
            var speed = getSpeedPercent().roundToInt()
            if (speed < 1) {
                speed = 1
            }
            if (speed > 500) {
                speed = 500
            }
            binding!!.slider.value = speed.toFloat()
        } catch (e: Exception) {
            Logger2.logError("PlaybackSpeedFragment", e)
        }
    }

    /**
     * Applies the speed from the input field
     * and updates the player if the speed has changed.
     */
    fun applySpeedFromInput() {
        try {
            // Empty or non-numeric text makes toInt throw. The speed then stays unchanged, and
            // finally still restores the field.
            var speed = binding!!.speedInput.text.toString().toInt()
            // Out-of-range input resets to normal speed rather than clamping, so 700 becomes 100
            // (1.0x).
            if (speed < 1 || speed > 500) {
                speed = 100
            }

            // Comparing whole percents skips calling the player when the typed value already
            // matches.
            if (speed != getSpeedPercent().roundToInt()) {
                MusicPlayer.setPlaybackSpeed(speed / 100f)
            }
        } catch (e: Exception) {
            Logger2.logError("PlaybackSpeedFragment", e)
        } finally {
            // This runs on every path, so invalid text is always replaced by the player's actual
            // speed. It also drops focus and hides the keyboard.
            updateSpeedDisplay()
            binding!!.speedInput.clearFocus()
            val imm = requireContext().getSystemService(InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(binding!!.speedInput.windowToken, 0)
        }
    }

    /**
     * Configures the dialog sheet behavior, expanding it fully in landscape orientation.
     *
     * @param savedInstanceState Bundle containing saved state.
     * @return The configured Dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Only in landscape does the sheet open fully expanded. Portrait keeps the default state.
        if (AppUtil.isLandscape) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.setOnShowListener(BottomSheetShowListener(this))
        return dialog
    }

    /**
     * Cleans up the view binding when the dialog view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
