/*
 * Empty final class; it declares no fields, constructors or methods.
 */
package app.callbacks;

public final class EmptyPlaceholder {}
