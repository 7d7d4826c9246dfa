/*
 * Shows a fixed list of pro feature names in a RecyclerView, with one text row per string. The
 * init block builds the list once, in display order, and adds the cast entry only when the
 * activity has a cast context. createViewHolder inflates and binds a row, and onBindViewHolder
 * writes the string at that position into it.
 */
package app.billing.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.adapter.BaseViewHolder
import app.adapter.InflatingAdapter
import app.databinding.FeatureItemBinding
import app.util.AppUtil
import com.garrilin.R
import com.garrilin.billing.InAppBillingActivity

class FeatureListAdapter(activity: InAppBillingActivity) : InflatingAdapter<RecyclerView.ViewHolder>() {
    private val features = ArrayList<String>()
    init {
        features.add(activity.getString(R.string.pro_features_advanced_audio_effects))
        // Because this entry is optional, later positions shift by one: with a cast context the
        // crossfade string is at index 2, and without one it is at index 1.
        if (AppUtil.getCastContext(activity) != null) {
            features.add(activity.getString(R.string.cast))
        }
        features.add(activity.getString(R.string.pro_features_crossfade_playback))
        features.add(activity.getString(R.string.video_browser))
        features.add(activity.getString(R.string.pro_features_loop))
        features.add(
            activity.getString(R.string.pro_features_add_song_to_play_queue)
        )
        features.add(activity.getString(R.string.pro_features_set_as_ringtone))
        features.add(activity.getString(R.string.pro_features_settings))
        features.add(activity.getString(R.string.pro_features_swipe_to_queue))
        features.add(activity.getString(R.string.pro_features_saving_the_songs_you_love_locally))
    }


    override fun createViewHolder(
        parent: ViewGroup,
        inflater: LayoutInflater,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val rootView = inflater.inflate(R.layout.feature_item, parent, false)
        // Fails fast and names the missing resource if the layout has no textView child, before
        // the binding is built.
        val textView = ViewBindings.findChildViewById<TextView>(rootView, R.id.textView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.textView)
            )
        // The cast assumes the layout root is a FrameLayout; any other root type throws a
        // ClassCastException here.
        val binding = FeatureItemBinding(rootView as FrameLayout, textView)
        return FeatureViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast relies on createViewHolder returning only FeatureViewHolder instances.
        val h = holder as FeatureViewHolder
        val text = features[position]
        h.binding.textView.text = text
    }

    class FeatureViewHolder(val binding: FeatureItemBinding) : BaseViewHolder(binding.root)
}
