/*
 * Callback with a single method that accepts one value of type T.
 */
package tlv;

public interface Callback2<T> {

    void invoke(T value);
}
