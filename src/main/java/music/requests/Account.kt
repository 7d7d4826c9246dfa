package music.requests

import app.source.Identity

data class Account(
  override val sourceId: String,
  val userName: String,
  val email: String,
  val profilePhoto: Any?
) : Identity {
  /** The user name, else the local part of the e-mail address, else "N/A". */
  fun getDisplayName(): String = userName.ifBlank {
    email.takeIf { it.isNotBlank() && it.contains("@") }?.let {
      it.substring(0, it.indexOf("@"))
    }?.takeUnless { it.isBlank() } ?: "N/A"
  }
}
