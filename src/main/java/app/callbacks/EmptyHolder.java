/*
 * Empty final class with no fields or methods; it carries no behavior.
 */
package app.callbacks;

public final class EmptyHolder {}
