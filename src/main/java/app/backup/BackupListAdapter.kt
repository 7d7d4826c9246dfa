/*
 * A RecyclerView adapter over a list of BackupFile that BackupListObserver replaces as a whole.
 * Each row shows the file's date and size in one text view. The restore and delete buttons get
 * their listeners once, when the holder is created. Those listeners find their item by position at
 * click time, so rebinding a recycled holder needs no new listeners.
 */
package app.backup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.formatDate
import app.util.FileUtil
import com.garrilin.R
import com.garrilin.backup.BackupFragment

class BackupListAdapter(val fragment: BackupFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = ArrayList<BackupFile>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates BackupItemViewHolder.
        val backupHolder = holder as BackupItemViewHolder
        val file = items[position]
        val dateString = formatDate(
            file.date,
            "MMM dd, yyyy hh:mm a"
        )
        val sizeString = FileUtil.formatSize(file.size)
        // A null size string falls back to 0KB, so the row reads as the formatted date followed by
        // (0KB).
        backupHolder.infoView.text = "$dateString (${sizeString ?: "0KB"})"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.backup_list_item,
            parent,
            false
        )
        return BackupItemViewHolder(view)
    }

    /**
     * The holder is inner so it can give its click listeners the outer adapter, which gives them
     * the items and the fragment.
     */
    inner class BackupItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val infoView: TextView

        init {
            infoView = view.findViewById(R.id.info)!!
            view.findViewById<TextView>(R.id.restore)!!.setOnClickListener(
                BackupItemClickListener(
                    this,
                    this@BackupListAdapter
                )
            )
            view.findViewById<TextView>(R.id.delete)!!.setOnClickListener(
                BackupItemDeleteListener(
                    this,
                    this@BackupListAdapter
                )
            )
        }
    }

}
