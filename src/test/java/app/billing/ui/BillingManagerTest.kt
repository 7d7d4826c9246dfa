package app.billing.ui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.billing.PurchasesResult
import app.billing.QueryPurchasesCallbackHolder
import app.billing.QueryPurchasesParams
import app.db.AppDatabase
import app.util.DialogActions
import app.util.SettingsStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garrilin.MainApplication
import com.garrilin.billing.InAppBillingActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.TestLibrary

/**
 * The pro upgrade as BaseActivity runs it: its BillingManager queries the owned purchases once
 * billing connects, over the Play Billing stand-in (which owns nothing unless a test sets a
 * purchase), and sets or clears the pro flag from what it finds.
 */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private lateinit var app: MainApplication

    @Before
    fun bindMusicService() {
        app = RuntimeEnvironment.getApplication() as MainApplication
        TestLibrary.startMusicService(app)
    }

    @After
    fun resetSingletons() {
        TestLibrary.reset()
    }

    private fun proSetting() = SettingsStore.preferences!!.getBoolean("upgrade_to_pro", false)

    private fun setPro(pro: Boolean) {
        SettingsStore.preferences!!.edit().putBoolean("upgrade_to_pro", pro).commit()
        app.isPro = pro
    }

    private fun openUpgradeScreen(): ActivityController<InAppBillingActivity> =
        Robolectric.buildActivity(InAppBillingActivity::class.java).setup()

    /** Runs the main looper (billing answers through Dispatchers.IO) until [done], at most 5 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    /** The purchases the stand-in store owns now, as the app's billing client reads them. */
    private fun ownedPurchases(activity: InAppBillingActivity): List<Purchase> {
        val callback = QueryPurchasesCallbackHolder()
        val deferred = CompletableDeferred<PurchasesResult>()
        callback.deferred = deferred
        activity.billingManager!!.billingClient!!.queryPurchasesAsync(QueryPurchasesParams("inapp"), callback)
        return runBlocking { deferred.await() }.purchasesList
    }

    @Test
    fun noPurchaseClearsAStaleProFlag() {
        setPro(true)
        openUpgradeScreen()
        waitFor { !proSetting() && !app.isPro }
        assertFalse(proSetting())
        assertFalse(app.isPro)
    }

    @Test
    fun ownedPurchaseIsAcknowledgedAndTurnsProOn() {
        BillingClient.setTestPurchases(listOf(TestLibrary.proPurchase("token-1")))
        val screen = openUpgradeScreen()
        val activity = screen.get()
        waitFor { proSetting() && ownedPurchases(activity).all { it.isAcknowledged } }
        assertTrue(proSetting())
        assertTrue(app.isPro)
        val owned = ownedPurchases(activity)
        assertEquals(1, owned.size)
        assertTrue(owned[0].isAcknowledged)

        // The purchase is gone (refunded): the next query on resume turns pro off again.
        BillingClient.setTestPurchases(null)
        screen.pause().resume()
        waitFor { !proSetting() && !app.isPro }
        assertFalse(proSetting())
        assertFalse(app.isPro)
    }

    @Test
    fun purchaseFlowEndsUnpaid() {
        // The settings' upgrade entry (DialogActions.openBilling) opens the screen while online.
        TestLibrary.onWifi(app)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DialogActions.openBilling(host)
        val activity = Robolectric.buildActivity(InAppBillingActivity::class.java,
            shadowOf(host).nextStartedActivity).setup().get()
        waitFor { activity.billingDialog != null }
        assertNotNull("the product details load", activity.billingDialog)

        activity.viewBinding.shuffleButton.performClick()
        assertTrue("the billing flow launched", activity.purchasePending)
        // The stand-in tells the screen on the main thread that the user cancelled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(proSetting())
        assertFalse(app.isPro)
        assertTrue(ownedPurchases(activity).isEmpty())
    }
}
