/*
 * Final class declaring no members, so it carries no state.
 */
package app.callbacks;

public final class EmptyTag {}
