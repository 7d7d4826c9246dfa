/*
 * A plain MenuItem that only stores what it is given: title, condensed title, icon, intent,
 * shortcuts, click listener and a flags word of state bits. Setters return this so calls can
 * chain. Action views, action providers and submenus are not supported; their setters return this
 * without storing anything and their getters report none.
 */
package app.menu

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.ActionProvider
import android.view.ContextMenu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Item of a [ListMenu]. Bit 1 of [flags] marks it checkable, bit 2 checked, bit 4 exclusive,
 * bit 8 hidden and bit 16 enabled.
 */
class ListMenuItem(
    val context: Context,
    private val group: Int,
    private val id: Int,
    private val categoryOrder: Int,
    private var itemTitle: CharSequence?
) : MenuItem {

    /**
     * 16 means a new item starts enabled and visible, neither checkable nor checked.
     */
    var flags: Int = 16
    var listener: MenuItem.OnMenuItemClickListener? = null
    private var itemIntent: Intent? = null
    var alphaShortcut: Int = 0
    var numericShortcut: Int = 0
    private var titleCondensed: CharSequence? = null
    private var iconDrawable: Drawable? = null

    override fun getItemId(): Int = id

    override fun getGroupId(): Int = group

    override fun getOrder(): Int = categoryOrder

    override fun setTitle(title: CharSequence?): MenuItem {
        itemTitle = title
        return this
    }

    /**
     * Resolves the string resource through the item's context, then stores it like the
     * CharSequence overload.
     */
    override fun setTitle(title: Int): MenuItem = setTitle(context.resources.getString(title))

    override fun getTitle(): CharSequence? = itemTitle

    override fun setTitleCondensed(title: CharSequence?): MenuItem {
        titleCondensed = title
        return this
    }

    /**
     * Falls back to the full title when no condensed title was set.
     */
    override fun getTitleCondensed(): CharSequence? = titleCondensed ?: itemTitle

    override fun setIcon(icon: Drawable?): MenuItem {
        iconDrawable = icon
        return this
    }

    override fun setIcon(iconRes: Int): MenuItem {
        // Resource id 0 clears the icon instead of being looked up.
        iconDrawable = if (iconRes == 0) null else ContextCompat.getDrawable(context, iconRes)
        return this
    }

    override fun getIcon(): Drawable? = iconDrawable

    override fun setIntent(intent: Intent?): MenuItem {
        this.itemIntent = intent
        return this
    }

    override fun getIntent(): Intent? = itemIntent

    override fun setShortcut(numericChar: Char, alphaChar: Char): MenuItem {
        numericShortcut = numericChar.code
        // The alphabetic shortcut is lower-cased, so 'Q' is stored and returned as 'q'; the
        // numeric one is kept as given.
        alphaShortcut = alphaChar.lowercaseChar().code
        return this
    }

    override fun setNumericShortcut(numericChar: Char): MenuItem {
        numericShortcut = numericChar.code
        return this
    }

    /**
     * Returns the stored code as a Char, which is 0 until a shortcut is set.
     */
    override fun getNumericShortcut(): Char = numericShortcut.toChar()

    override fun setAlphabeticShortcut(alphaChar: Char): MenuItem {
        alphaShortcut = alphaChar.lowercaseChar().code
        return this
    }

    override fun getAlphabeticShortcut(): Char = alphaShortcut.toChar()

    override fun setCheckable(checkable: Boolean): MenuItem {
        // Each boolean setter clears only its own bit and sets it again when needed, leaving the
        // others alone: from 16, setCheckable(true) gives 17 and setChecked(true) then gives 19.
        flags = (flags and 1.inv()) or (if (checkable) 1 else 0)
        return this
    }

    override fun isCheckable(): Boolean = flags and 1 != 0

    override fun setChecked(checked: Boolean): MenuItem {
        flags = (flags and 2.inv()) or (if (checked) 2 else 0)
        return this
    }

    override fun isChecked(): Boolean = flags and 2 != 0

    override fun setVisible(visible: Boolean): MenuItem {
        // Visibility is stored inverted, with bit 8 set meaning hidden, so setVisible(false) on 19
        // gives 27 and isVisible checks that the bit is clear.
        flags = (flags and 8.inv()) or (if (visible) 0 else 8)
        return this
    }

    override fun isVisible(): Boolean = flags and 8 == 0

    override fun setEnabled(enabled: Boolean): MenuItem {
        flags = (flags and 16.inv()) or (if (enabled) 16 else 0)
        return this
    }

    override fun isEnabled(): Boolean = flags and 16 != 0

    /**
     * Items never carry a submenu.
     */
    override fun hasSubMenu(): Boolean = false

    override fun getSubMenu(): SubMenu? = null

    override fun setOnMenuItemClickListener(menuItemClickListener: MenuItem.OnMenuItemClickListener?): MenuItem {
        listener = menuItemClickListener
        return this
    }

    override fun getMenuInfo(): ContextMenu.ContextMenuInfo? = null

    /**
     * Show-as-action placement is ignored.
     */
    override fun setShowAsAction(actionEnum: Int) {}

    override fun setShowAsActionFlags(actionEnum: Int): MenuItem = this

    override fun setActionView(view: View?): MenuItem = this

    override fun setActionView(resId: Int): MenuItem = this

    override fun getActionView(): View? = null

    override fun setActionProvider(actionProvider: ActionProvider?): MenuItem = this

    override fun getActionProvider(): ActionProvider? = null

    override fun expandActionView(): Boolean = false

    override fun collapseActionView(): Boolean = false

    override fun isActionViewExpanded(): Boolean = false

    override fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener?): MenuItem = this
}
