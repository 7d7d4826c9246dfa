/*
 * Hosts the blacklist screen: it inflates a toolbar layout, titles it with the blacklist string,
 * enables the up button and places the blacklist pager fragment in the fragment container, while
 * the up button goes back.
 */
package com.garrilin.ui.screens.blacklist

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.garrilin.R
import app.blacklist.BlacklistPagerFragment
import app.databinding.ToolbarContainerBinding
import app.ui.songs.BaseActivity

class BlacklistActivity : BaseActivity() {
    private lateinit var viewBinding: ToolbarContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ToolbarContainerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setTitle(getString(R.string.blacklist))

        setSupportActionBar(viewBinding.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // now initialize and add the fragment for working with the blacklist now
        val fragment: Fragment = BlacklistPagerFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // replace() swaps out any fragment already in the container, so only one pager is shown
        // even when onCreate runs again.
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns false even after handling the home button.
        return false
    }
}
