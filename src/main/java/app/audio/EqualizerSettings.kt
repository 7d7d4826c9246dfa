/*
 * Wraps five Android audio effects tied to the player's audio session: equalizer, bass boost,
 * preset reverb, loudness enhancer and virtualizer. Their chosen values are kept in fields and
 * copied into SettingsStore preferences. initEffects builds the effects for a new non-zero
 * session. It then runs loadSettings, whose setters are held back from applying by the restoring
 * flag, and a single applySafely pushes all values to the effects at the end. Outside a restore,
 * each setter applies at once and persists its value. Band levels live in bandLevels and are
 * stored as a semicolon-separated string; releaseEffects frees the effects and resets the session
 * state.
 */
package app.audio

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import com.google.android.exoplayer2.Player
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import player.MusicPlayer
import app.util.Logger2
import app.util.SettingsStore

/**
 * Caps the count returned by getNumberOfBands and the number of entries saveBandLevels writes.
 */
private const val MAX_BAND_COUNT = 6

/**
 * 均衡器设置
 */
class EqualizerSettings : Player.Listener {

    /**
     * 均衡器
     */
    var equalizer: Equalizer? = null
        private set

    /**
     * 重低音
     */
    var bassBoost: BassBoost? = null
        private set

    /**
     * 预设混响效果
     */
    var presetReverb: PresetReverb? = null
        private set

    /**
     * 音量增强
     */
    var loudnessEnhancer: LoudnessEnhancer? = null
        private set

    /**
     * 环绕音
     */
    var virtualizer: Virtualizer? = null
        private set

    /**
     * 当前会话ID
     */
    private var sessionId: Int = 0

    /**
     * 已初始化标识
     */
    var initialized: Boolean = false
        private set

    /**
     * 设置还原中标识
     */
    internal var restoring: Boolean = false

    /**
     * 已开启标识
     */
    var enabled: Boolean = false
        private set

    /**
     * 预设列表位置
     */
    var presetPosition: Int = 0
        private set

    /**
     * 预设混响编号
     */
    var reverbPreset: Short = 0
        private set

    /**
     * 重低音强度
     */
    var bassStrength: Short = 0
        private set

    /**
     * 环绕音强度
     */
    var virtualizerStrength: Short = 0
        private set

    /**
     * 音量增强强度
     */
    var loudnessGain: Int = 0
        private set

    /**
     * 频段响度列表
     */
    lateinit var bandLevels: IntArray

    /**
     * 响度范围，index 为 0 时是下限，为 1 时是上限
     */
    fun getBandLevelRange(index: Int): Short {
        // Yields 0 when there is no equalizer or the query throws, so callers always get a number
        // instead of null.
        return try {
            equalizer?.bandLevelRange?.get(index)
        } catch (e: RuntimeException) {
            Logger2.warn("SPEqualizer", "range = $index: $e")
            null
        } ?: 0
    }

    /**
     * 频段数量，最多 MAX_BAND_COUNT 个
     */
    fun getNumberOfBands(): Short {
        val count = try {
            equalizer?.numberOfBands
        } catch (e: RuntimeException) {
            Logger2.logException(e)
            null
        } ?: MAX_BAND_COUNT.toShort()
        // Example: a device reporting 10 bands yields 6, and a missing equalizer or a failing
        // query also falls back to 6.
        return if (count <= MAX_BAND_COUNT) count else MAX_BAND_COUNT.toShort()
    }

    /**
     * 开启/关闭均衡器
     */
    fun setEnabled(enabled: Boolean) {
        // The field is set before applySafely so applyEffects reads the new value; the preference
        // is written even if applying failed, because applySafely swallows errors.
        this.enabled = enabled
        applySafely()
        SettingsStore.preferences?.edit()?.putBoolean("audiofx.equalizer.enable", enabled)?.apply()
    }

    /**
     * Position 0 selects the custom levels in bandLevels; any larger position selects equalizer
     * preset position - 1, so position 3 uses preset 2.
     */
    fun setPresetPosition(position: Int) {
        presetPosition = position
        applySafely()
        SettingsStore.preferences?.edit()?.putInt("audiofx.equalizer.preset_position", position)?.apply()
    }

    /**
     * 获取指定频段的响度
     */
    fun getBandLevel(band: Short): Short {
        // A missing equalizer and a failing query both read as level 0.
        return try {
            equalizer?.getBandLevel(band)
        } catch (e: RuntimeException) {
            Logger2.warn("SPEqualizer", "band = $band: $e")
            null
        } ?: 0.toShort()
    }

    /**
     * 设置重低音强度
     */
    fun setBassStrength(strength: Short) {
        bassStrength = strength
        applySafely()
        SettingsStore.preferences?.edit()?.putInt("audiofx.bass_boost.bass_strength", strength.toInt())?.apply()
    }

    /**
     * 设置预设混响
     */
    fun setReverbPreset(preset: Short) {
        reverbPreset = preset
        applySafely()
        SettingsStore.preferences?.edit()?.putInt("audiofx.preset_reverb.reverb_preset", preset.toInt())?.apply()
    }

    /**
     * 设置环绕音强度
     */
    fun setVirtualizerStrength(strength: Short) {
        virtualizerStrength = strength
        applySafely()
        SettingsStore.preferences?.edit()?.putInt("audiofx.virtualizer.virtualizer_strength", strength.toInt())?.apply()
    }

    /**
     * 设置音量增强强度
     */
    fun setLoudnessGain(gainmB: Int) {
        loudnessGain = gainmB
        applySafely()
        SettingsStore.preferences?.edit()?.putInt("audiofx.loudness_enhancer.gainmB", gainmB)?.apply()
    }

    /**
     * 初始化这些效果器
     */
    fun initEffects() {
        // A session id of 0 means the player has no session yet, and an unchanged id on an
        // initialized instance needs no rebuild.
        val newSessionId = MusicPlayer.getAudioSessionId()
        if (newSessionId == 0 || (initialized && sessionId == newSessionId)) return
        try {
            // The old effects are released first so they do not stay attached to the previous
            // session.
            releaseEffects()
            // Unlike the other effects, a failure here is not caught locally, so it aborts the
            // whole setup through the outer catch.
            equalizer = Equalizer(0, newSessionId)
            // An optional effect that fails to construct stays null, and applyEffects skips null
            // effects.
            bassBoost = try {
                BassBoost(0, newSessionId)
            } catch (e: RuntimeException) {
                Logger2.warn("SPEqualizer", "Failed to init bassBoost: $e")
                null
            }
            presetReverb = try {
                PresetReverb(0, newSessionId)
            } catch (e: RuntimeException) {
                Logger2.warn("SPEqualizer", "Failed to init presetReverb: $e")
                null
            }
            loudnessEnhancer = try {
                LoudnessEnhancer(newSessionId)
            } catch (e: RuntimeException) {
                Logger2.warn("SPEqualizer", "Failed to init loudnessEnhancer: $e")
                null
            }
            virtualizer = try {
                Virtualizer(0, newSessionId)
            } catch (e: RuntimeException) {
                Logger2.warn("SPEqualizer", "Failed to init virtualizer: $e")
                null
            }
            // loadSettings sets restoring, so its setters do not apply; the applySafely call right
            // after pushes all restored values at once.
            loadSettings()
            applySafely()

            // These are set only after setup succeeds, so a failed attempt is retried on the next
            // call.
            sessionId = newSessionId
            initialized = true
        } catch (e: Exception) {
            try {
                // Cancellation is not reported as a crash.
                if (e !is CancellationException) {
                    // 上报异常
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (ignored: Exception) {
            }
            initialized = false
        }
    }

    /**
     * 释放这些效果器
     */
    fun releaseEffects() {
        // Clearing sessionId and initialized makes the next initEffects rebuild, even for the same
        // session id.
        sessionId = 0
        equalizer?.release()
        bassBoost?.release()
        presetReverb?.release()
        loudnessEnhancer?.release()
        virtualizer?.release()
        equalizer = null
        bassBoost = null
        presetReverb = null
        loudnessEnhancer = null
        virtualizer = null
        initialized = false
    }

    /**
     * 安全地应用这些效果器
     */
    fun applySafely() {
        // Errors from any effect are logged and dropped, so the setters never see them.
        try {
            applyEffects()
        } catch (e: Exception) {
            Logger2.warn("SPEqualizer", "Failed to update equalizer: $e")
        }
    }

    /**
     * 应用这些效果器
     */
    fun applyEffects() {
        // Applying is skipped while loadSettings restores values; initEffects applies once
        // afterwards.
        if (restoring) return

        val equalizer = this.equalizer
        if (equalizer != null) {
            equalizer.setEnabled(enabled)
            if (presetPosition == 0) {
                // Iterates the equalizer's own band count, not the capped value from
                // getNumberOfBands.
                for (b in 0 until equalizer.numberOfBands) {
                    equalizer.setBandLevel(b.toShort(), bandLevels[b].toShort())
                }
            } else {
                /* presetPosition - 1 才是真正的预设位置 */
                equalizer.usePreset((presetPosition - 1).toShort())
            }
        }
        val bassBoost = this.bassBoost
        if (bassBoost != null) {
            // Each auxiliary effect is on only when the master switch is on and its value is above
            // zero (non-zero for reverb). Otherwise it is turned off, so switching the equalizer
            // off disables all of them.
            if (enabled && bassStrength > 0) {
                bassBoost.setEnabled(true)
                bassBoost.setStrength(bassStrength)
            } else {
                bassBoost.setEnabled(false)
            }
            Logger2.debug("SPEqualizer", "Bass Boost: Status = ${bassBoost.enabled}, Strength = $bassStrength")
        }
        val presetReverb = this.presetReverb
        if (presetReverb != null) {
            if (enabled && reverbPreset != 0.toShort()) {
                presetReverb.setEnabled(true)
                presetReverb.preset = reverbPreset
            } else {
                presetReverb.setEnabled(false)
            }
            Logger2.debug("SPEqualizer", "Preset Reverb: Status = ${presetReverb.enabled}, Preset = $reverbPreset")
        }
        val loudnessEnhancer = this.loudnessEnhancer
        if (loudnessEnhancer != null) {
            if (enabled && loudnessGain > 0) {
                loudnessEnhancer.setEnabled(true)
                loudnessEnhancer.setTargetGain(loudnessGain)
            } else {
                loudnessEnhancer.setEnabled(false)
            }
            Logger2.debug("SPEqualizer", "Loudness Enhancer: Status = ${loudnessEnhancer.enabled}, TargetGain = $loudnessGain")
        }
        val virtualizer = this.virtualizer
        if (virtualizer != null) {
            if (enabled && virtualizerStrength > 0) {
                virtualizer.setEnabled(true)
                virtualizer.setStrength(virtualizerStrength)
            } else {
                virtualizer.setEnabled(false)
            }
            Logger2.debug("SPEqualizer", "Virtualizer: Status = ${virtualizer.enabled}, Strength = $virtualizerStrength")
        }
    }

    /**
     * 加载设置
     */
    fun loadSettings() {
        // Each setter below also writes its value back to preferences, rewriting what was just
        // read.
        restoring = true
        setEnabled(SettingsStore.preferences?.getBoolean("audiofx.equalizer.enable", false) ?: false)
        setPresetPosition(SettingsStore.preferences?.getInt("audiofx.equalizer.preset_position", 0) ?: 0)
        setReverbPreset((SettingsStore.preferences?.getInt("audiofx.preset_reverb.reverb_preset", 0) ?: 0).toShort())
        setBassStrength((SettingsStore.preferences?.getInt("audiofx.bass_boost.bass_strength", 0) ?: 0).toShort())
        setVirtualizerStrength((SettingsStore.preferences?.getInt("audiofx.virtualizer.virtualizer_strength", 0) ?: 0).toShort())
        setLoudnessGain(SettingsStore.preferences?.getInt("audiofx.loudness_enhancer.gainmB", 0) ?: 0)
        // A non-zero position means a preset supplies the levels, so stored custom levels are not
        // read.
        if (presetPosition == 0) {
            /*
             * 仅在未使用预设时还原频段响度
             */
            parseBandLevels(SettingsStore.preferences?.getString("audiofx.equalizer.band_level", "") ?: "")
        }
        restoring = false
    }

    /**
     * 解析并应用频段响度
     */
    fun parseBandLevels(levelValue: String?) {
        // Null or blank input leaves bandLevels untouched.
        if (levelValue.isNullOrBlank()) return
        val pieces = levelValue.split(";")
        // With no equalizer both limits are 0, so only a level of 0 passes the range check.
        val lowerLimit = getBandLevelRange(0).toInt()
        val upperLimit = getBandLevelRange(1).toInt()
        for (band in pieces.indices) {
            val level = pieces.getOrNull(band)?.toIntOrNull()
            // Example: "300;x;-200" with range -1500..1500 sets band 0 to 300 and band 2 to -200,
            // and leaves band 1 as it was; out-of-range numbers are skipped the same way.
            if (level != null && level in lowerLimit..upperLimit)
                bandLevels[band] = level
        }
    }

    /**
     * 保存频段响度
     */
    fun saveBandLevels() {
        val builder = StringBuilder()
        // Writes at most MAX_BAND_COUNT entries, and getOrNull keeps a shorter array from
        // throwing.
        for (band in 0 until MAX_BAND_COUNT) {
            bandLevels.getOrNull(band)?.let {
                builder.append(it)
                builder.append(";")
            }
        }
        // Drops the trailing separator, so [100, -50, 0] becomes "100;-50;0", the format
        // parseBandLevels reads.
        builder.deleteCharAt(builder.length - 1)
        val result = builder.toString()
        SettingsStore.preferences?.edit()?.putString("audiofx.equalizer.band_level", result)?.apply()
    }


}
