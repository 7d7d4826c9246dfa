/*
 * A base adapter that passes a LayoutInflater to each subclass's createViewHolder and releases
 * images from BaseViewHolder instances on recycling; both hooks are final.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class InflatingAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        // The cast is unchecked, so createViewHolder must return an instance of VH.
        return createViewHolder(parent, inflater, viewType) as VH
    }

    final override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Holders that do not extend BaseViewHolder are recycled without any image release.
        if (holder is BaseViewHolder) {
            holder.releaseImage()
        }
    }
}
