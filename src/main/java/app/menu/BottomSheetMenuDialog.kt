/*
 * Shows a menu's visible items as a list in a bottom sheet dialog. A caller fills menu, usually
 * through inflateMenu with a menu resource, may set title and listener, and then calls show. show
 * copies every visible item into visibleItems, builds the dialog from its layout and hands that
 * list to MenuAdapter. Each bound row gets a MenuItemClick built from this dialog and the row's
 * item. triggerItem and performSecondaryAction act on the current menu by id and do nothing while
 * it is null.
 */
package app.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.MenuRes
import androidx.core.view.iterator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrilin.R

import app.util.AppUtil
import app.util.Logger2
import app.menu.dispatch.hideMenuItem
import app.menu.dispatch.showMenuItem

class BottomSheetMenuDialog(val context: Context) {

    var title: String? = null
    /**
     * Set by show to the dialog it builds; null until show has run.
     */
    var dialog: BottomSheetDialog? = null

    var menu: ListMenu? = null

    var listener: ItemClickListener? = null

    /**
     * Filled by show and passed by reference to MenuAdapter, so the rows shown are whatever show
     * collected here.
     */
    val visibleItems: ArrayList<MenuItem> = arrayListOf()

    fun show() {

        val m = menu

        if (m != null) {

            // ListMenu implements Menu, so this loop uses the androidx menu iterator and walks
            // items in the menu's list order; hidden items are left out.
            for (item in m) {
                if (item.isVisible) {
                    visibleItems.add(item)
                }
            }

        } else {
            // With no menu the dialog still opens, listing only what visibleItems already holds.
            Logger2.error("BottomSheetMenuDialog", "mMenu is null")
        }

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.bottomsheet_dialog)

        // In landscape the sheet starts half expanded instead of in the behavior's default state.
        if (AppUtil.isLandscape) {
            dialog.behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        this.dialog = dialog

        // findViewById returns null when the layout has no view with that id, and then the title
        // or list step is skipped.
        dialog.findViewById<TextView>(R.id.title)?.apply {
            text = title
        }

        dialog.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // The label picks the outer class's context, since a bare context inside apply would
            // resolve to the RecyclerView's own.
            layoutManager = LinearLayoutManager(this@BottomSheetMenuDialog.context)
            adapter = MenuAdapter(visibleItems)
        }

        dialog.show()
    }

    inner class MenuAdapter(items: ArrayList<MenuItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Holds the same list object it was given, not a copy.
         */
        val menuItems: List<MenuItem> = items

        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Both ids must exist in bottomsheet_item, or the !! throws while a holder is being
             * created.
             */
            val iconView: ImageView = view.findViewById(R.id.icon)!!
            val titleView: TextView = view.findViewById(R.id.title)!!
        }

        override fun getItemCount(): Int = menuItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bottomsheet_item,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // The cast holds because onCreateViewHolder only ever creates ItemHolder.
            with(holder as ItemHolder) {
                val data = menuItems[position]
                iconView.setImageDrawable(data.icon)
                titleView.text = data.title
                // A new click listener is set on every bind, so a recycled row never keeps the
                // previous item's action.
                itemView.setOnClickListener(MenuItemClick(this@BottomSheetMenuDialog, data))
            }
        }

    }

    /**
     * Passes id to hideMenuItem on the current menu; no effect before a menu is set.
     */
    fun triggerItem(id: Int) {
        val m = menu
        if (m != null) {
            m.hideMenuItem(id)
        }
    }

    /**
     * Passes id to showMenuItem on the current menu; no effect before a menu is set.
     */
    fun performSecondaryAction(id: Int) {
        val m = menu
        if (m != null) {
            m.showMenuItem(id)
        }
    }

    /**
     * Replaces any previous menu with a fresh ListMenu filled from the resource; it must run
     * before show for its items to be listed.
     */
    fun inflateMenu(@MenuRes menuRes: Int) {
        val menuInflater: MenuInflater? = MenuInflater(context)
        val menu = ListMenu(context)
        menuInflater?.inflate(menuRes, menu)
        this.menu = menu
    }


    interface ItemClickListener {
        fun onItemClick(item: MenuItem)
    }
}
