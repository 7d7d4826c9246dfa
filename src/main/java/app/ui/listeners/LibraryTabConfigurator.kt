/*
 * Labels each library tab with the title stored at the same position in the fragment's adapter.
 */
package app.ui.listeners

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class LibraryTabConfigurator(val fragment: LibraryFragment): TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.setText(fragment.adapter?.titles?.get(position))
    }
}
