/*
 * Empty generic class with two type parameters and no members.
 */
package tlv;

public final class Pair2<A, B> {
}
