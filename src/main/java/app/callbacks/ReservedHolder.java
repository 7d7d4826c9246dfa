/*
 * Final class with an empty body, so it carries no state or behavior.
 */
package app.callbacks;

public final class ReservedHolder {
}
