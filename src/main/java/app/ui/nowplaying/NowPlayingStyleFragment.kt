/*
 * Shows a horizontally paged gallery of now-playing style previews and marks which style is saved.
 * The adapter is a fixed list of five NowPlayingStyle entries, ordered by id 1, 5, 2, 3, 4.
 * onCreateView attaches it to the pager, and onViewCreated scrolls to the entry whose id matches
 * the saved "now_playing_style" preference. Each page draws its preview with Glide, shows a badge,
 * and hands taps to StyleOptionClickListener along with the style, this fragment and the adapter.
 */
package app.ui.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.PagerAdapter
import app.R
import app.config.FragmentUtils.isAttached
import app.databinding.NowPlayingStyleBinding
import com.bumptech.glide.Glide
import app.ui.songs.BaseFragment
import app.util.SettingsStore
import com.garrilin.ui.views.MultiViewPager

class NowPlayingStyleFragment : BaseFragment() {

    /**
     * Holds the pager binding; this fragment never clears it.
     */
    private var binding: NowPlayingStyleBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.layout_customize_now_playing, container, false)
        val viewPager: MultiViewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager)
            ?: throw
                NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.viewPager)}")

        this.binding = NowPlayingStyleBinding(rootView as LinearLayout, viewPager)
        // The adapter already exists here because property initializers run when the fragment is
        // constructed.
        viewPager.adapter = adapter

        return binding?.root
    }

    /**
     * The default of 1 applies when preferences are unavailable or the key is unset; an id not in
     * the list leaves the pager at page 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            adapter.styles.forEachIndexed { index, style ->
                val selectedStyle = SettingsStore.preferences?.getInt("now_playing_style", 1) ?: 1
                // For example, a saved id 2 matches the third entry, so the pager moves to index
                // 2.
                if (selectedStyle == style.id) {
                    pager.setCurrentItem(index)
                }
            }
        }
    }

    /**
     * Pages are plain Views: each instantiateItem call inflates one and returns it as the page
     * key.
     */
    inner class StylePagerAdapter(val styles: List<NowPlayingStyle>) : PagerAdapter() {

        override fun getCount(): Int = styles.size

        /**
         * Works because instantiateItem returns the page view itself as its key object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean =
            view == `object`

        /**
         * Badge rules: a star for pro-only styles while the fragment is attached, otherwise
         * hidden; the saved style then overrides this with a success mark.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val rootView =
                LayoutInflater.from(container.context).inflate(R.layout.custom_now_playing_item, container, false)

            ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.itemContainer)
                ?: throw
                    NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.itemContainer)}")

            ViewBindings.findChildViewById<View>(rootView, R.id.colorRoot)
                ?: throw
                    NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.colorRoot)}")

            val preview: ImageView = ViewBindings.findChildViewById(rootView, R.id.preview)
                ?: throw
                    NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.preview)}")

            val proBadge: ImageView = ViewBindings.findChildViewById(rootView, R.id.proBadge)
                ?: throw
                    NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.proBadge)}")

            val containerView = rootView as FrameLayout

            val style = styles[position]

            if(style.isProOnly && this@NowPlayingStyleFragment.isAttached){
                proBadge.visibility = View.VISIBLE
                proBadge.setImageResource(R.drawable.ic_stars)
            }else proBadge.visibility = View.GONE

            // This runs after the pro check, so the selected style always shows the success icon,
            // even if it is pro-only.
            val savedStyle = SettingsStore.preferences?.getInt("now_playing_style", 1) ?: 1
            if(savedStyle == style.id) {
                proBadge.visibility = View.VISIBLE
                proBadge.setImageResource(R.drawable.ic_success)
            }

            // Glide is scoped to the fragment, so loads stop with its lifecycle; previewImage is a
            // drawable resource id.
            Glide.with(this@NowPlayingStyleFragment)
                .asDrawable()
                .load(style.previewImage)
                .listener(null)
                .into(preview)

            containerView.setOnClickListener(
                StyleOptionClickListener(
                    style,
                    this@NowPlayingStyleFragment,
                    this
                )
            )

            container.addView(containerView)

            return containerView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so badges refresh after the
         * selection changes.
         */
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }

    /**
     * List order sets page order, not id order: index 1 holds id 5.
     */
    val adapter = StylePagerAdapter(
        listOf(
            NowPlayingStyle(
                1,
                R.drawable.style_1,
                false
            ),
            NowPlayingStyle(
                5,
                R.drawable.style_5,
                true
            ),
            NowPlayingStyle(
                2,
                R.drawable.style_2,
                true
            ),
            NowPlayingStyle(
                3,
                R.drawable.style_3,
                true
            ),
            NowPlayingStyle(
                4,
                R.drawable.style_4,
                true
            )
        )
    )

    /**
     * id is the value stored under "now_playing_style"; isProOnly drives the star badge.
     */
    data class NowPlayingStyle(val id: Int, @DrawableRes val previewImage: Int, val isProOnly: Boolean) {
        override fun toString(): String =
            "NowPLayingStyle(id=$id, previewImage=$previewImage, isProOnly=$isProOnly)"
    }
}
