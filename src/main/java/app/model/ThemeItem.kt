/*
 * Describes one selectable theme: an id, a drawable, a style resource and an isProOnly flag.
 * Equality, hashing and toString are written by hand over those values.
 */
package app.model

import android.graphics.drawable.Drawable
import androidx.annotation.StyleRes

class ThemeItem(
    val id: Int,
    val drawable: Drawable,
    @StyleRes val resValue: Int,
    val isProOnly: Boolean
) {

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ThemeItem &&
                id == other.id &&
                drawable == other.drawable &&
                resValue == other.resValue &&
                isProOnly == other.isProOnly)
    }

    /**
     * Combines the same four fields that equals compares, so equal items hash alike; for example,
     * id 1 contributes 923521 (961 × 961).
     */
    override fun hashCode(): Int {
        return ((id * 961 +
                drawable.hashCode()) * 31 +
                resValue) * 31 +
                isProOnly.hashCode()
    }

    override fun toString(): String {
        return "ThemeItem(id=$id, text=null, " +
                "drawable=$drawable, resValue=$resValue, isProOnly=$isProOnly)"
    }

}
