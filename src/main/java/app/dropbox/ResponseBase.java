/*
 * Empty generic abstract base with no members; it declares only the type parameter R.
 */
package app.dropbox;

public abstract class ResponseBase<R> {}
