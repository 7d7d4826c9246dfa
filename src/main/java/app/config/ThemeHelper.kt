package app.config

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import app.model.ThemeItem
import com.garrilin.R

/**
 * The app themes of the theme picker. The picked id is saved as the int preference `app_theme`
 * (100, the default theme, when unset); BaseActivity applies [resolveTheme] of it before its
 * window is made. Ids 2 and 14 to 19 are the dark themes, 14 the pure black one.
 */
object ThemeHelper {

    const val DEFAULT_THEME_ID = 100

    /** Themes a user without the pro version may pick. */
    private val FREE_THEMES = setOf(DEFAULT_THEME_ID, 0, 2)

    @StyleRes
    private fun styleOf(id: Int): Int = when (id) {
        0 -> R.style.SPTheme_Blue
        1 -> R.style.SPTheme_Red
        2 -> R.style.SPTheme_Dark
        3 -> R.style.SPTheme_Green
        4 -> R.style.SPTheme_Orange
        5 -> R.style.SPTheme_Purple
        6 -> R.style.SPTheme_Pink
        7 -> R.style.SPTheme_Teal
        8 -> R.style.SPTheme_Brown
        9 -> R.style.SPTheme_Indigo
        10 -> R.style.SPTheme_Cyan
        11 -> R.style.SPTheme_Amber
        12 -> R.style.SPTheme_DeepOrange
        13 -> R.style.SPTheme_BlueGrey
        14 -> R.style.SPTheme_Black
        15 -> R.style.SPTheme_Navy
        16 -> R.style.SPTheme_Maroon
        17 -> R.style.SPTheme_Grape
        18 -> R.style.SPTheme_Forest
        19 -> R.style.SPTheme_Slate
        else -> R.style.SPTheme_Default
    }

    /**
     * The swatch shown in the picker: a circle in the theme's primary colour, ringed with its
     * accent colour.
     */
    private fun swatchOf(@StyleRes style: Int, context: Context): Drawable {
        val themed = ContextThemeWrapper(context, style)
        val attrs = themed.obtainStyledAttributes(intArrayOf(R.attr.colorPrimary, R.attr.colorAccent))
        val primary = attrs.getColor(0, 0)
        val accent = attrs.getColor(1, 0)
        attrs.recycle()
        val stroke = (4 * context.resources.displayMetrics.density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(primary)
            setStroke(stroke, accent)
        }
    }

    /** Theme [id] (0 to 19); an unknown id gives the default style. */
    fun createTheme(id: Int, context: Context): ThemeItem {
        val style = styleOf(id)
        return ThemeItem(id, swatchOf(style, context), style, id !in FREE_THEMES)
    }

    /** The default theme under [id] (100 in the picker). */
    fun createDefaultTheme(id: Int, context: Context): ThemeItem {
        val style = R.style.SPTheme_Default
        return ThemeItem(id, swatchOf(style, context), style, false)
    }

    /** The theme saved as `app_theme`: ids outside 0 to 19 give the default theme. */
    fun resolveTheme(appTheme: Int, context: Context): ThemeItem =
        if (appTheme in 0..19) createTheme(appTheme, context) else createDefaultTheme(DEFAULT_THEME_ID, context)
}
