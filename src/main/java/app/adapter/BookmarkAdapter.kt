/*
 * Lists bookmarks as compact or detailed rows. showDetails chooses between the two forms, and
 * itemSize chooses grid or list for detailed rows. Child views are found with requireChildView,
 * which throws on a missing id instead of returning null. Binding fills the text fields and
 * attaches click listeners built from the adapter plus the bookmark or holder. Thumbnails load
 * through artworkLoader and are cleared when a detailed holder is recycled.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.databinding.BookmarkCompactBinding
import com.bumptech.glide.RequestManager
import com.garrilin.R
import app.model.Bookmark
import app.util.AppUtil
import app.util.SettingsStore

class BookmarkAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Read by position both here and in BookmarkMenuListener at click time.
     */
    var bookmarks: List<Bookmark> = emptyList()
    var artworkLoader: RequestManager? = null
    @JvmField var fragment: Fragment? = null
    val itemSize: Int
    var showDetails = true

    /**
     * A stored "2" gives 2; a missing preference or a non-numeric string becomes 0, which is
     * replaced by 2 on a medium screen and by 1 otherwise.
     */
    init {
        val preferences = SettingsStore.preferences
        val itemSizeStr = preferences?.getString("listing_item_size", "0") ?: "0"
        var itemSize = itemSizeStr.toIntOrNull() ?: 0
        if (itemSize == 0) {
            itemSize = if (AppUtil.isMediumScreen()) 2 else 1
        }
        this.itemSize = itemSize
    }

    // Looks up a child of the inflated layout and fails the same way generated view bindings do when it is missing.
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        if (showDetails) {
            // Only exactly 2 picks the grid cell; 1 or any other value uses the list cell.
            val view = if (itemSize == 2) {
                inflater.inflate(R.layout.cell_grid_detailed, parent, false)
            } else {
                inflater.inflate(R.layout.cell_list_detailed, parent, false)
            }
            val thumbnail = requireChildView<ImageView>(view, R.id.cover)
            val subtitle = requireChildView<TextView>(view, R.id.subtitle)
            val duration = requireChildView<TextView>(view, R.id.duration)
            val menuButton = requireChildView<Button>(view, R.id.button1)
            val date = requireChildView<TextView>(view, R.id.date)
            val title = requireChildView<TextView>(view, R.id.title)
            // The cast requires the detailed layouts to have a LinearLayout root; any other root
            // throws ClassCastException.
            return DetailedBookmarkViewHolder(
                view as LinearLayout,
                title,
                subtitle,
                date,
                duration,
                thumbnail,
                menuButton
            )
        } else {
            // The compact form ignores itemSize and always uses the list cell.
            val view = inflater.inflate(R.layout.cell_list_compact, parent, false)
            val button = requireChildView<ImageButton>(view, R.id.button)
            val subtitle = requireChildView<TextView>(view, R.id.subtitle)
            val title = requireChildView<TextView>(view, R.id.title)
            // The binding is assembled by hand from the views found above.
            return CompactBookmarkViewHolder(BookmarkCompactBinding(
                view as LinearLayout,
                button,
                subtitle,
                title
            ))
        }
    }

    override fun getItemCount(): Int {
        return bookmarks.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fetched before the type checks, so a holder of any other type simply gets no binding.
        val bookmark = bookmarks[position]
        if (holder is CompactBookmarkViewHolder) {
            val binding = holder.binding
            binding.position.text = AppUtil.formatDuration(bookmark.position)

            val description = bookmark.description
            // The description is shown only when it has a non-whitespace character; otherwise it
            // is hidden, so a recycled row drops the earlier bookmark's text.
            if (description != null && !description.isBlank()) {
                binding.description.text = description
                binding.description.visibility = View.VISIBLE
            } else {
                binding.description.visibility = View.GONE
            }

            binding.button.setOnClickListener(EditClickListener(this, bookmark))
            binding.root.setOnClickListener(FragmentActionClickListener(this, bookmark))
        } else if (holder is DetailedBookmarkViewHolder) {
            val position = bookmark.position
            // A null fileTitle falls back to the formatted position.
            val title = bookmark.fileTitle ?: AppUtil.formatDuration(position)

            holder.title.text = title
            val description = bookmark.description
            if (description != null && !description.isBlank()) {
                holder.subtitle.text = description
                holder.subtitle.visibility = View.VISIBLE
            } else {
                holder.subtitle.visibility = View.GONE
            }

            holder.addedDate.text = AppUtil.formatDuration(position)

            // A duration of zero or less hides the field instead of showing a zero time.
            if (bookmark.duration > 0) {
                holder.duration.text = AppUtil.formatDuration(bookmark.duration)
                holder.duration.visibility = View.VISIBLE
            } else {
                holder.duration.visibility = View.GONE
            }

            artworkLoader?.load(bookmark.getThumbnailUri())?.centerCrop()?.into(holder.thumbnail)

            // Given the holder rather than a position, so the bookmark is looked up when the
            // button is clicked.
            holder.menuButton.setOnClickListener(BookmarkMenuListener(this, holder))

            holder.itemView.setOnClickListener(SecondaryActionClickListener(this, bookmark))
        }
    }

    /**
     * Has no releaseImage override, so recycling it does nothing extra.
     */
    inner class CompactBookmarkViewHolder(val binding: BookmarkCompactBinding) : BaseViewHolder(binding.root)

    inner class DetailedBookmarkViewHolder(
        view: LinearLayout,
        val title: TextView,
        val subtitle: TextView,
        val addedDate: TextView,
        val duration: TextView,
        val thumbnail: ImageView,
        val menuButton: Button
    ) : BaseViewHolder(view) {

        /**
         * Cancels any pending load and clears the thumbnail before the holder is reused.
         */
        override fun releaseImage() {
            artworkLoader?.clear(thumbnail)
        }
    }

    /**
     * One callback per bookmark action, each given the bookmark acted on.
     */
    interface BookmarkActionListener {
        fun onItemClick(bookmark: Bookmark)
        fun onEditClick(bookmark: Bookmark)
        fun onPlayClick(bookmark: Bookmark)
        fun onMenuClick(bookmark: Bookmark)
    }
}
