/*
 * Final class with no members at all, so it holds no state or behavior.
 */
package app.callbacks;

public final class EmptyMarker {}
