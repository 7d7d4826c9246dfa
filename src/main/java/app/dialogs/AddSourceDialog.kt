/*
 * A bottom-sheet form that collects a URL, a username and a name. Arguments can preset the title
 * and lock the URL or username fields. validateInputs sets an error on each field it checks, and
 * text watchers run it again only for a field that already shows an error, so errors clear as the
 * user types but never appear before the first save. SaveClickListener sends the values on,
 * SheetShowListener expands the sheet and UrlFocusListener swaps the URL hint. The binding exists
 * only between onCreateView and onDestroyView.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import app.R
import app.databinding.AddSourceBinding
import app.util.AppUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddSourceDialog : BottomSheetDialogFragment() {

    var title: String? = null
    /**
     * Null outside the view lifecycle, so every binding!! here assumes the view is alive.
     */
    var binding: AddSourceBinding? = null
    /**
     * Each flag checks one field. All requested checks run instead of stopping at the first
     * failure, so every bad field shows its error at once. Example: a blank URL with a filled
     * username gives a URL error, clears the username error and returns false.
     */
    fun validateInputs(checkUrl: Boolean, checkUsername: Boolean, checkName: Boolean): Boolean {
        var rc = true
        if (checkUrl) {
            val urlText = binding!!.urlInput.text
            if (urlText == null || urlText.isBlank()) {
                binding!!.urlLayout.error = getString(R.string.cannot_be_blank)
                rc = false
            } else {
                val urlString = binding!!.urlInput.text.toString().trim()
                if (!URLUtil.isHttpUrl(urlString) && !URLUtil.isHttpsUrl(urlString)) {
                    binding!!.urlLayout.error = getString(R.string.login_error_url)
                    rc = false
                } else binding!!.urlLayout.error = null
            }
        }
        if (checkUsername) {
            val usernameText = binding!!.usernameInput.text
            if (usernameText == null || usernameText.isBlank()) {
                binding!!.usernameLayout.error = getString(R.string.cannot_be_blank)
                rc = false
            } else binding!!.usernameLayout.error = null
        }
        if (checkName) {
            val nameText = binding!!.nameInput.text
            // Unlike the URL and username checks, this uses isEmpty, so a name made only of spaces
            // passes.
            if (nameText == null || nameText.isEmpty()) {
                binding!!.nameLayout.error = getString(R.string.cannot_be_blank)
                rc = false
            } else binding!!.nameLayout.error = null
        }
        return rc
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            title = args.getString("ARG_TITLE")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // In landscape the sheet opens fully expanded, without waiting for the show listener.
        if (AppUtil.isLandscape) dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.setOnShowListener(SheetShowListener(this))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AddSourceBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = title
        // The title comes from the ARG_TITLE argument read in onCreate.
        if (title != null) binding!!.toolbar.title = title
        val args = arguments
        if (args != null) {
            // A preset URL is shown with the plain url hint and its layout is disabled, so the
            // user cannot edit it.
            if (args.containsKey("ARG_URL")) {
                binding!!.urlLayout.setHint(R.string.url)
                binding!!.urlInput.setText(args.getString("ARG_URL"))
                binding!!.urlLayout.isEnabled = false
            }
            if (args.containsKey("ARG_USERNAME")) {
                binding!!.usernameInput.setText(args.getString("ARG_USERNAME"))
                binding!!.usernameLayout.isEnabled = false
            }
        }
        binding!!.cancelButton.setOnClickListener(ConfirmDismissClickListener(this))
        binding!!.saveButton.setOnClickListener(SaveClickListener(this))
        binding!!.urlInput.onFocusChangeListener = UrlFocusListener(this)
        binding!!.urlInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs the check again only while an error is shown, so a fixed value clears its
                // message right away.
                if (binding!!.urlLayout.error != null) validateInputs(true, false, false)
            }

        })
        binding!!.usernameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding!!.usernameLayout.error != null) validateInputs(false, true, false)
            }

        })
        binding!!.nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding!!.nameLayout.error != null) validateInputs(false, false, true)
            }

        })
    }
}
