/*
 * Shows a grid of theme swatches, with column count derived from screen width. The adapter marks
 * the saved "app_theme" choice with a tinted cover image, and shows a badge on other pro-only
 * themes while the fragment is attached. Taps go to ThemeClickListener, which receives the
 * adapter, the holder and this dialog.
 */
package app.dialogs

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.FragmentUtils
import app.config.ThemeHelper
import app.databinding.PlayerAlbumItemBinding
import app.databinding.ThemeListBinding
import app.model.ThemeItem
import app.util.SettingsStore

class ThemePickerDialog : DialogFragment() {

    /**
     * Null outside the view lifecycle, so onViewCreated's binding!! relies on onCreateView having
     * run.
     */
    var binding: ThemeListBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ThemeListBinding.inflate(inflater, container, false)
        this.binding = binding
        return this.binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // A transparent background inset by 25 px, so the content sits with a margin inside the
        // full-width window.
        val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 25)
        dialog?.window?.setBackgroundDrawable(insetDrawable)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        val dm = ctx.resources.displayMetrics
        // Columns of about 65 dp across the width minus 50 px, rounded by adding 0.5. Example:
        // 1080 px at density 2.625 gives 1030 / 2.625 = 392.4 dp, then 392.4 / 65 = 6.04, plus 0.5
        // is 6.54, which becomes 6.
        var spanCount = (((dm.widthPixels - 50f) / dm.density / 65f) + 0.5).toInt()
        // A screen too narrow to round up to one column falls back to 6.
        if (spanCount <= 0) spanCount = 6
        val binding = this.binding!!
        binding.themeList.layoutManager = GridLayoutManager(context, spanCount)
        // List order is grid order. The first entry comes from createDefaultTheme with id 100,
        // which matches the preference default used when binding.
        val adapter = ThemeAdapter(arrayListOf(
                ThemeHelper.createDefaultTheme(100, ctx),
                ThemeHelper.createTheme(2, ctx),
                ThemeHelper.createTheme(0, ctx),
                ThemeHelper.createTheme(15, ctx),
                ThemeHelper.createTheme(14, ctx),
                ThemeHelper.createTheme(19, ctx),
                ThemeHelper.createTheme(1, ctx),
                ThemeHelper.createTheme(16, ctx),
                ThemeHelper.createTheme(5, ctx),
                ThemeHelper.createTheme(17, ctx),
                ThemeHelper.createTheme(6, ctx),
                ThemeHelper.createTheme(18, ctx),
                ThemeHelper.createTheme(3, ctx),
                ThemeHelper.createTheme(7, ctx),
                ThemeHelper.createTheme(8, ctx),
                ThemeHelper.createTheme(9, ctx),
                ThemeHelper.createTheme(10, ctx),
                ThemeHelper.createTheme(11, ctx),
                ThemeHelper.createTheme(12, ctx),
                ThemeHelper.createTheme(13, ctx),
                ThemeHelper.createTheme(4, ctx)
        ))
        binding.themeList.adapter = adapter
    }

    inner class ThemeAdapter(val items: ArrayList<ThemeItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = PlayerAlbumItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false)
            return ThemeViewHolder(binding)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast always holds, because onCreateViewHolder only creates ThemeViewHolder.
            val themeHolder = holder as ThemeViewHolder
            val binding = themeHolder.binding
            val item = items[position]
            val imageView = binding.avatar
            val proBadge = binding.badge
            val theme = binding.cover
            val text = binding.title
            imageView.setImageDrawable(item.drawable)
            // The reused item layout's title is hidden, so each swatch shows only its drawable.
            text.visibility = View.GONE
            val preferences = SettingsStore.preferences
            // A missing preferences object or key counts as 100, so by default the first swatch is
            // marked selected.
            if (item.id == (preferences?.getInt("app_theme", 100) ?: 100)) {
                // The selected default swatch gets a dark gray tick tint, and any other selected
                // swatch gets white.
                val tintState: ColorStateList = if (item.id == 100) {
                    ColorStateList.valueOf(Color.DKGRAY)
                } else {
                    ColorStateList.valueOf(Color.WHITE)
                }
                theme.imageTintList = tintState
                theme.visibility = View.VISIBLE
                proBadge.visibility = View.GONE
            } else {
                theme.visibility = View.GONE
                // The pro badge shows only on unselected pro-only items while the fragment is
                // attached. Otherwise it is hidden, which also resets recycled holders.
                if (item.isProOnly && with(FragmentUtils) { this@ThemePickerDialog.isAttached }) {
                    proBadge.visibility = View.VISIBLE
                } else {
                    proBadge.visibility = View.GONE
                }
            }
        }

        override fun getItemCount(): Int = items.size
        inner class ThemeViewHolder(itemView: PlayerAlbumItemBinding) : RecyclerView.ViewHolder(itemView.root) {
            val binding = itemView

            init {
                // The click listener is attached once per holder, not on every bind.
                itemView.root.setOnClickListener(ThemeClickListener(this@ThemeAdapter, this@ThemeViewHolder, this@ThemePickerDialog))
            }
        }
    }
}
