/*
 * Shows a flat list that mixes String section headers and SourceItem rows in a RecyclerView.
 * getItemViewType maps each entry to 0 for a header or 1 for a source, and createViewHolder
 * inflates the matching binding; any other type throws. onBindViewHolder fills a source row and
 * sets click listeners that reach back through the fragment field, so those listeners only act
 * once the fragment is set. Glide loads each row's icon, and ItemViewHolder clears it when its
 * image is released.
 */
package app.source.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.adapter.BaseViewHolder
import app.adapter.InflatingAdapter
import app.databinding.HeaderItemBinding
import app.databinding.SourceItemBinding
import com.bumptech.glide.Glide
import music.requests.SourceItem

class SourceAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {

    /**
     * Each entry must be either a String header or a SourceItem, or getItemViewType throws.
     * Callers replace the list and must notify the adapter themselves.
     */
    var items: List<Any> = emptyList()
    /**
     * Set by the owning fragment; click listeners do nothing while it is null.
     */
    internal var fragment: SourceFragment? = null

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val b = SourceItemBinding.inflate(inflater, parent, false)
                return ItemViewHolder(b)
            }
            0 -> {
                val b = HeaderItemBinding.inflate(inflater, parent, false)
                return HeaderViewHolder(b)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SourceItem -> 1
            is String -> 0
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ItemViewHolder && item is SourceItem) {
            val b = holder.binding
            b.title.text = item.title
            val subTitle = item.description
            if (subTitle != null) {
                b.subtitle.text = subTitle
                b.subtitle.isVisible = true
            } else {
                b.subtitle.isVisible = false
            }
            // Only connected sources show the settings button. A source that is connected but
            // inactive also shows the deactivated hint, while a disconnected source shows neither.
            if (item.isConnected) {
                b.settingsButton.isVisible = true
                if (item.isActive) {
                    b.statusText.isGone = true
                } else {
                    b.statusText.isVisible = true
                    b.statusText.setText(R.string.hint_deactivated)
                }
            } else {
                b.settingsButton.isGone = true
                b.statusText.isGone = true
            }
            Glide.with(holder.itemView).load(item.source.iconRes)
                .centerCrop()
                .into(b.icon)
            // New listeners are made on every bind so each one captures this row's item.
            val clickListener = SourceInfoClickListener(this, item, position)
            b.root.setOnClickListener(clickListener)
            val settingsListener = SourceSettingsClickListener(this, item, position)
            b.settingsButton.setOnClickListener(settingsListener)
        } else if (holder is HeaderViewHolder && item is String) {
            holder.binding.title.text = item
        }
    }

    inner class ItemViewHolder(val binding: SourceItemBinding) : BaseViewHolder(binding.root) {

        /**
         * Cancels or clears the Glide load for this row's icon when the holder releases its image.
         */
        override fun releaseImage() {
            Glide.with(itemView).clear(binding.icon)
        }
    }

    inner class HeaderViewHolder(val binding: HeaderItemBinding) : BaseViewHolder(binding.root)
}
