package com.garrilin.discogs.ui

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.getParcelableExtraCompat
import app.util.SettingsStore
import com.discogs.api.DiscogsServer
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.screens.album.AlbumInfoActivity
import discogs.model.DiscogsResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.TestLibrary

/** Release search against the Discogs replacement server; the picked release goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class DiscogsSearchActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val discogs = DiscogsServer(
        listOf(JSONObject().put("id", 42).put("name", "Ann")),
        listOf(
            JSONObject().put("id", 3).put("title", "Hits").put("year", 2001).put("genres", JSONArray().put("Rock"))
                .put("artists", JSONArray().put(JSONObject().put("id", 42).put("name", "Ann"))),
            JSONObject().put("id", 4).put("title", "Other").put("artists", JSONArray().put(JSONObject().put("name", "Bo")))))

    @After
    fun stop() {
        discogs.stop()
        TestLibrary.reset()
    }

    @Test
    fun releaseSearchedAndPickedGoesBackToTheCaller() {
        discogs.start()
        SettingsStore.preferences!!.edit().putString("discogs_api_url", discogs.baseUrl).commit()
        TestLibrary.startMusicService(app)
        // as the album info screen asks for it
        val intent = Intent(app, DiscogsSearchActivity::class.java)
            .putExtra("EXTRA_QUERY", "Hits Ann").putExtra("EXTRA_RESULT_TYPE", "release")
        val controller = Robolectric.buildActivity(DiscogsSearchActivity::class.java, intent)
        shadowOf(controller.get()).setCallingActivity(ComponentName(app, AlbumInfoActivity::class.java))
        val activity = controller.setup().get()

        // the server lists "Ann - Hits" only for this query
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestLibrary.waitFor("the results") { list.childCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Ann - Hits", row.findViewById<TextView>(R.id.title)!!.text.toString())

        row.performClick()
        TestLibrary.waitFor("the import dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestLibrary.waitFor("the pick") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtraCompat("RESULT_DISCOGS_TAG", DiscogsResult::class.java)!!
        assertEquals(listOf("Ann", "Hits", "2001", "Rock"), listOf(picked.artist, picked.title, picked.year, picked.genre))
    }
}
