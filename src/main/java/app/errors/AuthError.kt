/*
 * Declares AuthError, an Error subclass that carries only a message.
 */
package app.errors

class AuthError(message: String) : Error(message)
