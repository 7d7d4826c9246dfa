/*
 * A holder base that exposes its item view's context and a releaseImage hook, which
 * InflatingAdapter calls on recycling.
 */
package app.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val context: Context
        get() = itemView.context

    open fun releaseImage() {
        // Default implementation does nothing
    }
}
