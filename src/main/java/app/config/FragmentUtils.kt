package app.config

import androidx.fragment.app.Fragment
import app.menu.dispatch.isSupported
import app.ui.songs.BaseActivity
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx

object FragmentUtils : FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return zzoy.b.get().g().toInt()
    }

    /**
     * Null when the fragment has no activity or its host is not a BaseActivity.
     */
    internal val Fragment.baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    val Fragment.requireBaseActivity: BaseActivity
        get() = baseActivity ?: throw IllegalStateException("BaseActivity is null")

    /**
     * Exact negation of isActivityDetached, so it is false whenever there is no BaseActivity.
     */
    val Fragment.isAttached: Boolean
        get() = !isActivityDetached

    /**
     * True without a BaseActivity; otherwise whatever isSupported reports.
     */
    val Fragment.isActivityDetached: Boolean
        get() = baseActivity?.isSupported() ?: true
}
