/*
 * Declares an empty abstract DialogFragment base for dialogs to extend.
 */
package app.ui.songs

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment()
