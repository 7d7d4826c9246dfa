// Stand-in for play-services-cast-framework's CastButtonFactory (not served here): wires the menu
// item's route button (the androidx.mediarouter stand-in) to the shared CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

/**
 * Neither method gives the button or action provider a route selector, which the Cast framework
 * sets from CastContext.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        CastContext.getSharedInstance(context);
        if (MenuItemCompat.getActionProvider(item) == null) {
            MenuItemCompat.setActionProvider(item, new MediaRouteActionProvider(context));
        }
        return item;
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext.getSharedInstance(context);
        button.setEnabled(true);
    }
}
