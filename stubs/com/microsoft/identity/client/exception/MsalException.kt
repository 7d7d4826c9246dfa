// Stand-in for MSAL's MsalException (MSAL is not served).
package com.microsoft.identity.client.exception

open class MsalException(val errorCode: String?, message: String?) : Exception(message)
