/*
 * Shows text lines as a vertical scrolling list, with one white, padded, 18sp TextView per line.
 * The adapter is created with the view and starts with no lines. It then displays whatever list is
 * later stored in its lines property.
 */
package com.garrilin.ui.views.recyclerview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.dpToPx

class LyricsView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    val lyricsAdapter = LyricsAdapter()

    init {
        // lines is lateinit, so it must be set before the RecyclerView asks for getItemCount;
        // otherwise reading it throws.
        lyricsAdapter.lines = emptyList()
        setAdapter(lyricsAdapter)
        layoutManager = LinearLayoutManager(context)
    }

    class LyricsAdapter : Adapter<LyricsAdapter.LyricsViewHolder>() {

        lateinit var lines: List<String>

        class LyricsViewHolder(val textView: TextView) : ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyricsViewHolder {
            val textView = TextView(parent.context)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.layoutParams = layoutParams
            val padding = 10.dpToPx()
            textView.setPadding(padding, padding, padding, padding)
            textView.setTextColor(Color.WHITE)
            textView.textSize = 18f
            return LyricsViewHolder(textView)
        }

        override fun onBindViewHolder(holder: LyricsViewHolder, position: Int) {
            // position runs from 0 to lines.size - 1, since getItemCount reports lines.size.
            val line = lines[position]
            holder.textView.text = line
        }

        override fun getItemCount(): Int {
            return lines.size
        }
    }
}
