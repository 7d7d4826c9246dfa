/*
 * Empty final class with no fields or methods; nothing runs here.
 */
package app.callbacks;

public final class EmptyStub {}
