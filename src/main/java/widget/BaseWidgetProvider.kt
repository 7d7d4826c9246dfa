/*
 * Serves home-screen widgets that share one medium layout. Both the system update and a custom
 * update broadcast end in updateWidgets, which builds a RemoteViews, lets the subclass fill it
 * through populateViews and pushes it to the given widget ids. onReceive and onUpdate are final,
 * so subclasses supply only populateViews.
 */
package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import app.util.BundleUtils
import app.util.Logger2
import com.garrilin.R

abstract class BaseWidgetProvider : AppWidgetProvider() {

    final override fun onReceive(context: Context?, intent: Intent?) {
        // The custom action refreshes every instance of this concrete provider class, found
        // through javaClass.name, as a partial update that carries the intent's extras; all other
        // actions go to the framework's handling.
        if (context != null && intent?.action == "com.garrilin.widget.UPDATE_WIDGET") {
            val widgetManager = AppWidgetManager.getInstance(context)
            val ids = widgetManager.getAppWidgetIds(
                ComponentName(context.packageName, javaClass.name)
            )
            updateWidgets(context, widgetManager, ids, intent.extras, true)
            return
        }
        super.onReceive(context, intent)
    }

    final override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // Framework updates replace the whole layout (partial is false), with extras from
        // BundleUtils.create(true).
        updateWidgets(context, appWidgetManager, appWidgetIds, BundleUtils.create(true), false)
    }

    fun updateWidgets(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?,
        extras: Bundle?,
        partial: Boolean
    ) {
        // A null context or manager skips the update. Any exception from populating or pushing is
        // logged and swallowed, so it does not escape the broadcast.
        try {
            if (context != null) {
                val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_medium)
                populateViews(context, remoteViews, appWidgetIds, extras)
                if (partial) {
                    appWidgetManager?.partiallyUpdateAppWidget(appWidgetIds, remoteViews)
                } else {
                    appWidgetManager?.updateAppWidget(appWidgetIds, remoteViews)
                }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    abstract fun populateViews(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetIds: IntArray?,
        extras: Bundle?
    )
}
