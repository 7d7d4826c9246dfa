/*
 * Builds an audio effects screen on top of the shared MusicPlayer.playbackStats: one slider per
 * equalizer band, three knobs for bass boost, virtualizer and volume boost, a reverb spinner, an
 * equalizer preset spinner and a response chart. Setup happens in bindUi, which runs from onCreate
 * and again from onMediaBrowserConnected after initEffects. The isViewBound and isUiReady flags
 * make it build the views only once, and only after the binding exists. If the media browser is
 * connected but effects are still not initialized, the content is hidden behind an error dialog
 * that can't be cancelled. Band levels are stored as offsets from the lowest level, so they fit a
 * SeekBar whose range starts at zero; the same offsets fill points and bandValues, and bandValues
 * feeds the chart.
 */
package com.garrilin.ui.screens.equalizer

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.audio.NamedValue
import app.databinding.EqualizerBinding
import app.equalizer.BandSeekBarListener
import app.equalizer.BassBoostListener
import app.equalizer.EqualizerPresetListener
import app.equalizer.EqualizerSwitchListener
import app.equalizer.SettingsDialogListener
import app.equalizer.VirtualizerListener
import app.equalizer.VolumeBoostListener
import app.menu.dispatch.dpToPx
import app.menu.dispatch.resolveColorAttr
import app.menu.dispatch.showToast
import app.ui.songs.BaseActivity
import app.util.Logger2
import app.util.SettingsStore
import com.db.williamchart.data.AxisType
import com.garrilin.R
import com.garrilin.ui.views.EQAnalogController
import player.MusicPlayer
import ui.widget.BandSlider

class EqualizerActivity : BaseActivity() {

    /**
     * Set in onCreate once the binding is inflated; bindUi does no view setup while it is false,
     * and onDestroy clears it.
     */
    var isViewBound = false
    /**
     * Becomes true at the end of a full bindUi pass, so a second call, such as the one from
     * onMediaBrowserConnected, does not build the band sliders twice.
     */
    var isUiReady = false
    /**
     * One entry per band, holding the band level minus the lowest level of the range, which is the
     * same value as the slider progress; updated again by PresetSelectionListener.
     */
    lateinit var points: FloatArray
    lateinit var viewBinding: EqualizerBinding
    /**
     * Indexed by band number; an entry stays null if the lookup by id finds no view, and every use
     * goes through a null check.
     */
    lateinit var eqBandSeekBars: Array<SeekBar?>
    /**
     * Maps each frequency label such as "60Hz" to its offset level. Insertion order follows band
     * order, so the chart's points run left to right; bands with the same label share one entry,
     * and the later band's value replaces the earlier one.
     */
    val bandValues = LinkedHashMap<String, Float>()




    /**
     * Writes through viewBinding, so it must run after onCreate has inflated the binding.
     */
    fun bindUi() {
        val playbackStats = MusicPlayer.playbackStats
        if (playbackStats.initialized) {
            if (isViewBound && !isUiReady) {
                viewBinding.root.visibility = View.VISIBLE
                // Both arrays are sized by the band count read here; the loop below and
                // PresetSelectionListener index them with that same count.
                points = FloatArray(playbackStats.getNumberOfBands().toInt())
                eqBandSeekBars = arrayOfNulls(playbackStats.getNumberOfBands().toInt())
                setEqualizerEnabledView()
                // The switch is set before its listener is attached, so restoring the stored state
                // does not call EqualizerSwitchListener.
                viewBinding.enableSwitch.isChecked = playbackStats.enabled
                viewBinding.enableSwitch.setOnCheckedChangeListener(
                    EqualizerSwitchListener(this)
                )
                setupEffectKnob(viewBinding.bassControl, "BASS BOOST")
                setupEffectKnob(viewBinding.trebleControl, "VIRTUALIZER")
                setupEffectKnob(viewBinding.midControl, "VOLUME BOOST")

                // Scale the stored effect strengths onto the knobs' 20 steps
                viewBinding.bassControl.progress =
                    if (playbackStats.bassStrength == 0.toShort()) {
                        // A stored strength of 0 still puts the knob at step 1, not 0.
                        1
                    } else {
                        // Integer math: a strength of 500 gives 20 * 500 / 1000 = 10, and any
                        // strength from 1 to 49 rounds down to 0.
                        20 * playbackStats.bassStrength / 1000
                    }
                viewBinding.midControl.progress =
                    if (playbackStats.loudnessGain == 0) {
                        1
                    } else {
                        20 * playbackStats.loudnessGain / 1000
                    }
                viewBinding.trebleControl.progress =
                    if (playbackStats.virtualizerStrength == 0.toShort()) {
                        1
                    } else {
                        20 * playbackStats.virtualizerStrength / 1000
                    }

                // Listeners are attached after the progress values are set, so the restored
                // strengths never reach them.
                viewBinding.bassControl.setOnProgressChangedListener(BassBoostListener(this))
                viewBinding.trebleControl.setOnProgressChangedListener(VirtualizerListener(this))
                viewBinding.midControl.setOnProgressChangedListener(VolumeBoostListener(this))

                // A knob is hidden when its effect object is null, so only effects that exist get
                // a control.
                if (!playbackStats.initialized || playbackStats.bassBoost == null) {
                    viewBinding.bassControl.visibility = View.GONE
                }
                if (!playbackStats.initialized || playbackStats.virtualizer == null) {
                    viewBinding.trebleControl.visibility = View.GONE
                }
                if (!playbackStats.initialized || playbackStats.loudnessEnhancer == null) {
                    viewBinding.midControl.visibility = View.GONE
                }

                // By De Morgan's law, presetsContainer is hidden only when all three knobs are
                // GONE; a single visible knob keeps it shown.
                if (!(viewBinding.bassControl.visibility != View.GONE || viewBinding.trebleControl.visibility != View.GONE || viewBinding.midControl.visibility != View.GONE)) {
                    viewBinding.presetsContainer.visibility = View.GONE
                }

                // Each reverb choice pairs a display name with the number compared against
                // playbackStats.reverbPreset.
                val namedValueList: MutableList<NamedValue> = mutableListOf(
                    NamedValue(
                        "None",
                        0
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Small Room",
                        1
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Medium Room",
                        2
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Large Room",
                        3
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Medium Hall",
                        4
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Large Hall",
                        5
                    )
                )
                namedValueList.add(
                    NamedValue(
                        "Plate",
                        6
                    )
                )

                val spinnerArrayAdapter =
                    ArrayAdapter(this, android.R.layout.simple_spinner_item, namedValueList)
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                viewBinding.modeSpinner.adapter = spinnerArrayAdapter
                // If no entry's value equals reverbPreset, no selection is made and the spinner
                // keeps its first item, None.
                namedValueList.find { it.value == playbackStats.reverbPreset }?.let {
                    viewBinding.modeSpinner.setSelection(namedValueList.indexOf(it))
                }
                viewBinding.modeSpinner.onItemSelectedListener =
                    EqualizerPresetListener(this)

                if (!playbackStats.initialized || playbackStats.presetReverb == null) {
                    viewBinding.labelsContainer.visibility = View.GONE
                }
                // Emptied first, so the container holds only the scale column and the band columns
                // added below.
                viewBinding.bandsContainer.removeAllViews()
                // Both values are used as band levels: the first is subtracted from each level,
                // and the difference between the two becomes the slider maximum.
                val minEqualizerFreq = playbackStats.getBandLevelRange(0)
                val maxEqualizerFreq = playbackStats.getBandLevelRange(1)

                // Dividing by 100 turns a range end of -1500 into "-15dB"; the top label shows the
                // index 1 value and the bottom label the index 0 value.
                val plusDb = "${minEqualizerFreq / 100}dB"
                val minusDb = "${maxEqualizerFreq / 100}dB"
                // Scale column: two text views of equal weight, one pinned to the top and one to
                // the bottom, so they line up with the ends of the sliders.
                viewBinding.bandsContainer.addView(LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    addView(TextView(this@EqualizerActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1F
                        )
                        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                        gravity = Gravity.TOP
                        setTextColor(this@EqualizerActivity.resolveColorAttr(R.attr.customTextColor))
                        textSize = 10F
                        text = minusDb
                    })
                    addView(TextView(this@EqualizerActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1F
                        )
                        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                        gravity = Gravity.BOTTOM
                        setTextColor(this@EqualizerActivity.resolveColorAttr(R.attr.customTextColor))
                        textSize = 10F
                        text = plusDb
                    })
                })
                // Applied to the slider's height; as the only weighted child in its column, it
                // takes all the height the label leaves.
                val layoutWeight = 1F
                for (band in 0 until playbackStats.getNumberOfBands()) {

                    // If the center frequency can't be read, because the call throws or equalizer
                    // is null, the error is logged, the band is labelled "0Hz" and the loop goes
                    // on.
                    val freq = try {
                        playbackStats.equalizer?.getCenterFreq(band.toShort())
                    } catch (ex: RuntimeException) {
                        Logger2.errorWithCause("SPEqualizer", "band = $band", ex)
                        null
                    } ?: 0
                    // Dividing by 1000 turns 60000 into "60Hz"; this label is also the band's key
                    // in bandValues.
                    val bandDb = "${freq / 1000}Hz"
                    val bandLayout = LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams =
                            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F)

                        val bandSlider = BandSlider(this@EqualizerActivity, null)
                        // The band index is reused as the view id, and the findViewById below uses
                        // it to get the slider back.
                        bandSlider.id = band
                        bandSlider.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            layoutWeight
                        )
                        10.dpToPx().let { bandSlider.setPadding(it, it, it, it) }
                        bandSlider.thumb?.setTint(
                            this@EqualizerActivity.resolveColorAttr(R.attr.colorAccentLight)
                        )
                        bandSlider.progressDrawable?.setTint(
                            this@EqualizerActivity.resolveColorAttr(R.attr.colorAccentLight)
                        )
                        val textView = TextView(this@EqualizerActivity).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            setTextColor(this@EqualizerActivity.resolveColorAttr(R.attr.customTextColor))
                            textSize = 10F
                            text = bandDb
                        }
                        addView(bandSlider)
                        addView(textView)
                    }
                    viewBinding.bandsContainer.addView(bandLayout)
                    // A null lookup leaves the entry null, and the ?. calls below then skip that
                    // band.
                    eqBandSeekBars[band] =
                        bandLayout.findViewById<View>(band) as SeekBar?
                    eqBandSeekBars[band].also {
                        it?.id = band
                    }?.max = maxEqualizerFreq - minEqualizerFreq
                    // A level of 0 in that range gives 0 - (-1500) = 1500, the middle of the
                    // slider.
                    points[band] =
                        (playbackStats.bandLevels[band] - minEqualizerFreq).toFloat()
                    bandValues[bandDb] = points[band]
                    // Progress is set before the listener is attached, so the initial value does
                    // not reach BandSeekBarListener.
                    eqBandSeekBars[band].also {
                        it?.progress = playbackStats.bandLevels[band] - minEqualizerFreq
                    }?.setOnSeekBarChangeListener(
                        BandSeekBarListener(
                            band,
                            minEqualizerFreq,
                            this,
                            bandDb
                        )
                    )
                }
                // Position 0 is "Custom", and the device preset with index i sits at position i +
                // 1.
                val presets = ArrayList<String>()
                val spinnerArrayAdapter2 =
                    ArrayAdapter(this, android.R.layout.simple_spinner_item, presets)
                spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                presets.add("Custom")
                // If the count can't be read, it falls back to 0 and the spinner offers only
                // "Custom".
                val numberOfPresets = try {
                    playbackStats.equalizer?.numberOfPresets
                } catch (ex: RuntimeException) {
                    Logger2.logException(ex)
                    null
                } ?: 0.toShort()
                for (ps in 0 until numberOfPresets.toShort()) {
                    // A name that can't be read is shown as "Unknown", so positions stay aligned
                    // with preset indices.
                    val presetName = try {
                        playbackStats.equalizer?.getPresetName(ps.toShort())
                    } catch (ex: RuntimeException) {
                        Logger2.errorWithCause("SPEqualizer", "present = $ps", ex)
                        null
                    } ?: "Unknown"
                    presets.add(presetName)
                }
                viewBinding.presetSpinner.adapter = spinnerArrayAdapter2
                // Position 0 is already the default selection, so only other positions need
                // setting.
                if (playbackStats.presetPosition != 0) {
                    viewBinding.presetSpinner.setSelection(playbackStats.presetPosition)
                }
                viewBinding.presetSpinner.onItemSelectedListener =
                    PresetSelectionListener()
                viewBinding.responseChart.labelsSize = 0F
                viewBinding.responseChart.labelsColor = this.resolveColorAttr(R.attr.customTextColor)
                viewBinding.responseChart.axis = AxisType.X
                viewBinding.responseChart.lineColor =
                    this.resolveColorAttr(R.attr.colorAccentLight)
                viewBinding.responseChart.smooth = true
                viewBinding.responseChart.lineThickness = 3F

                // Draws the values collected in bandValues during the band loop.
                updateChart()

                // Set last, so an exception earlier leaves the flag false and a later call
                // rebuilds the screen, with removeAllViews clearing the old columns.
                isUiReady = true
            }
        } else if (mediaBrowser.isConnected) {
            // Reached only when effects are not initialized although the browser is connected;
            // without a connection nothing happens until onMediaBrowserConnected calls bindUi
            // again.
            viewBinding.root.visibility = View.GONE
            // The dialog can't be cancelled, so it closes only through its button and
            // SettingsDialogListener.
            AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.error_message_could_not_open_equalizer)
                .setPositiveButton(
                    R.string.close,
                    SettingsDialogListener(this)
                ).show()
        }
    }

    /**
     * Gives a knob 20 steps, matching the strength scaling in bindUi, and colors it from the theme
     * attributes.
     */
    fun setupEffectKnob(controller: EQAnalogController, label: String) {
        controller.label = label
        controller.max = 20
        controller.setLabelColor(this.resolveColorAttr(R.attr.customTextColor))
        controller.accentColor = this.resolveColorAttr(R.attr.colorAccentLight)
        controller.indicatorColor =
            this.resolveColorAttr(R.attr.colorAccentLight)
        // Theme value 14 switches the knob circles to pureOled and appColor. A missing preference
        // reads as 100 and null preferences compare unequal, so both cases keep the default
        // colors.
        if (SettingsStore.preferences?.getInt("app_theme", 100) == 14) {
            controller.setMainCircleColor(getColor(R.color.pureOled))
            controller.setBackCircleColor(getColor(R.color.appColor))
        }
    }

    /**
     * Passes the label-to-level pairs in insertion order, so the chart plots bands from the lowest
     * index to the highest.
     */
    fun updateChart() {
        viewBinding.responseChart.show(
            bandValues.toList()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = EqualizerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        isViewBound = true

        setSupportActionBar(viewBinding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.equalize)
        // If playbackStats is not initialized yet, this call does no view setup and the screen is
        // built later from onMediaBrowserConnected.
        bindUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that a later bindUi call on this destroyed instance skips the view setup.
        isUiReady = false
        isViewBound = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        // Effects are set up before bindUi runs so it can see them as initialized; if the screen
        // was already built, bindUi leaves it as it is.
        MusicPlayer.playbackStats.initEffects()
        bindUi()
    }

    fun setEqualizerEnabledView() {
        // Reads the stored enabled flag from playbackStats, not the switch.
        if (MusicPlayer.playbackStats.enabled) {
            viewBinding.chartContainer.visibility = View.VISIBLE
        } else {
            // The chart is shown only while the equalizer is enabled. INVISIBLE keeps its space
            // in the layout.
            viewBinding.chartContainer.visibility = View.INVISIBLE
        }
    }

    /**
     * Applies a chosen equalizer preset: it stores the spinner position, then reads every band
     * level back to move the sliders and update points.
     */
    inner class PresetSelectionListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            try {
                val playbackStats = MusicPlayer.playbackStats
                // The band levels are read after this call, so they reflect whatever it changed.
                playbackStats.setPresetPosition(position)
                val minEqFreq =
                    playbackStats.getBandLevelRange(0)
                val bandCount = playbackStats.getNumberOfBands()
                var bandIndex = 0
                // Each level is shifted by the lowest level, as in bindUi, so a level equal to the
                // minimum puts its slider at 0.
                while (bandIndex < bandCount) {
                    if (eqBandSeekBars[bandIndex] != null) {
                        eqBandSeekBars[bandIndex]?.progress =
                            MusicPlayer.playbackStats.getBandLevel(bandIndex.toShort()) - minEqFreq

                    }

                    points[bandIndex] =
                        (MusicPlayer.playbackStats.getBandLevel(bandIndex.toShort()) - minEqFreq).toFloat()
                    bandIndex++
                }

            } catch (exception: Exception) {
                // Any exception stops the loop at the band where it happened: earlier sliders keep
                // their new values, later ones keep their old values, and only a toast is shown.
                this@EqualizerActivity.showToast("Error while updating Equalizer")
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

}
