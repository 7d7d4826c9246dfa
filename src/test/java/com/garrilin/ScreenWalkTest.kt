/*
 * Walks the app from MainActivity's start page by touch: the library, albums, an album screen,
 * songs, a song's menu and its add-to-playlist dialog, search, the cast prompt, and settings and
 * theme from the drawer. Touches are dispatched as down and up events at a view's centre, so they
 * go through the window's real hit testing. After each step check scans the visible tree. The
 * helpers work together: rect gives on-screen bounds, all flattens the tree, slides names parents
 * whose children may lie outside them, and opened waits for a new dialog or builds the activity a
 * touch started.
 */
package com.garrilin

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.LibraryFragment
import com.garrilin.ui.screens.main.MainActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testutil.TestLibrary

/**
 * The screens on a phone of 360 by 740 dp, reached by touch from the start: every shown control
 * and text has a size and lies inside its parent (scrolling lists and a coordinator's sliding
 * children aside), and each touch reaches what it aims at.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ScreenWalkTest {
    @After
    fun reset() = TestLibrary.reset()

    /**
     * Advances the main looper's fake clock; the default is 500 ms.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Screen position plus size: a view at (10, 20) that is 100 by 50 gives Rect(10, 20, 110, 70).
     */
    private fun rect(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /**
     * Depth-first, each view before its descendants.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun slides(parent: View) = parent is RecyclerView || parent is ScrollView || parent is HorizontalScrollView ||
        parent is NestedScrollView || parent is CoordinatorLayout

    /** Fails on a shown control or text of 0 px, or a view that lies outside its parent or the window. */
    private fun check(screen: String, v: View, parent: View? = null) {
        // A collapsing toolbar draws the title in place of its toolbar's own title view.
        if (v.visibility != View.VISIBLE || (v is TextView && parent is Toolbar && parent.parent is CollapsingToolbarLayout)) return
        // Empty for views that are not text views or have no text, so only real text counts for
        // the size check.
        val text = (v as? TextView)?.text?.toString().orEmpty()
        // getResourceEntryName throws for views without a resource id, hence the fallback to an
        // empty name.
        fun fault(kind: String) = AssertionError("$kind: $screen: ${v.javaClass.simpleName} ${runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("")} '$text' at ${rect(v)}")
        // Only clickable or text-bearing views must have a size; empty spacers of 0 px pass.
        if ((v.isClickable || text.isNotEmpty()) && (v.width == 0 || v.height == 0)) throw fault("0 px")
        // Views of 0 px are skipped here, since a zero-size Rect at any point would fail contains
        // for no visible reason.
        if (parent != null && !slides(parent) && v.width > 0 && v.height > 0 && !rect(parent).contains(rect(v))) throw fault("outside its parent")
        // Invisible views return early above, so their subtrees are never checked.
        if (v is ViewGroup) for (i in 0 until v.childCount) check(screen, v.getChildAt(i), v)
    }

    /** A finger's tap on the middle of [v], dispatched to the window that shows it. */
    private fun tap(window: View, v: View) {
        val r = rect(v)
        val t = SystemClock.uptimeMillis()
        // Down and up use the same point, with up 50 ms later, so the touch reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0))
        idle()
    }

    /**
     * Matches visible text views only, by exact text. first throws if none is showing.
     */
    private fun shown(window: View, text: String) = all(window).first { it is TextView && it.text.toString() == text && it.isShown }

    @Test
    fun eachScreenFromTheStartFitsAPhoneAndTakesItsTouches() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Granting both permissions up front keeps permission prompts from covering the screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        TestLibrary.startFirebase(app)
        TestLibrary.startMusicService(app)
        TestLibrary.song("11", "Alpha song", "Alpha", "Ann")
        TestLibrary.song("12", "Beta song", "Beta", "Bob")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds of fake time let the start page load before it is checked.
        idle(2000)
        val root = main.window.decorView

        /** What a touch opened: a dialog's window, or the activity it started, as Android starts it. */
        fun opened(what: String, touch: () -> Unit): View {
            // Remembering the current dialog lets the wait tell a newly opened one from one
            // already shown.
            val before = ShadowDialog.getLatestDialog()
            touch()
            // Each poll advances the clock 100 ms, so posted work that shows a dialog can run.
            TestLibrary.waitFor(what) { idle(100); ShadowDialog.getLatestDialog().let { it != before && it?.isShowing == true } || shadowOf(main).peekNextStartedActivity() != null }
            // nextStartedActivity takes the intent off the queue; null means a dialog opened
            // instead.
            val intent = shadowOf(main).nextStartedActivity
                ?: return ShadowDialog.getLatestDialog()!!.window!!.decorView.also { idle(); check(what, it) }
            // Robolectric records started intents without starting them, so the activity named by
            // the intent's component is built and set up here.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            idle(2000)
            return activity.window.decorView.also { check(what, it) }
        }
        // Of the shown lists with this id, the one whose left edge is at screen x 0 is taken.
        fun songs() = all(root).first { it.id == R.id.recycler_view && it.isShown && rect(it).left == 0 } as RecyclerView

        check("start page", root)
        tap(root, main.binding!!.appBarMain.bottomNavigation.findViewById(R.id.nav_home)!!)
        idle(1500)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_holder) is LibraryFragment)
        check("library", root)
        tap(root, shown(root, "Albums"))
        idle(1500)
        check("albums", root)
        // The album screen's collapsing title is the first album's name.
        val album = opened("album screen") { tap(root, songs().getChildAt(0)) }
        assertEquals("Alpha", album.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)!!.title)
        tap(root, shown(root, "Songs"))
        idle(1500)
        // Opens the menu of the second song row through its row menu button.
        val menu = opened("song menu") { tap(root, songs().getChildAt(1).findViewById(R.id.menu_button)!!) }
        // The tap goes to the menu dialog's own window, not the activity's.
        opened("add to playlist") { tap(menu, shown(menu, app.getString(R.string.add_to_playlist))) }
        ShadowDialog.getLatestDialog()!!.dismiss()
        opened("search") { tap(root, root.findViewById(R.id.menu_search)!!) }
        // The cast button is the media route item's action view, so it is tapped as a view.
        opened("cast prompt") { tap(root, main.binding!!.appBarMain.toolbar.menu.findItem(R.id.media_route_menu_item).actionView!!) }
        ShadowDialog.getLatestDialog()!!.dismiss()

        for (item in listOf(R.string.nav_title_settings, R.string.nav_title_theme)) {
            // The toolbar's child at index 1 is tapped to open the drawer, which is checked after
            // it slides in.
            tap(root, main.binding!!.appBarMain.toolbar.getChildAt(1))
            // The drawer slides in computeScroll, which each drawn frame calls.
            repeat(40) { all(root).forEach { it.computeScroll() }; idle(16) }
            check("drawer", root)
            opened(app.getString(item)) { tap(root, shown(root, app.getString(item))) }
            // The safe call allows for an entry that opened an activity rather than a dialog.
            ShadowDialog.getLatestDialog()?.dismiss()
        }
    }
}
