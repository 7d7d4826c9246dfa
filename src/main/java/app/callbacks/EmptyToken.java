/*
 * Empty final class; it has no fields, methods or behavior.
 */
package app.callbacks;

public final class EmptyToken {}
