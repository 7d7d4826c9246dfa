/*
 * Enum contract that supplies the number ProtobufWriter encodes in place of the ordinal.
 */
package encoding;

public interface NumberedEnum {

    int getNumber();

}
