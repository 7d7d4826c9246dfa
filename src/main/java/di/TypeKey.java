/*
 * Identifies a binding by its class plus a qualifier annotation type, with Qualifier.class
 * standing for no qualifier. of() builds such unqualified keys.
 */
package di;

import androidx.annotation.NonNull;

import java.lang.annotation.Annotation;

public final class TypeKey<T> {
    /**
     * Marks a key that has no qualifier.
     */
    public @interface Qualifier {
    }

    public final Class<? extends Annotation> qualifier;

    public final Class<T> type;

    public TypeKey(Class<? extends Annotation> qualifier, Class<T> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @NonNull
    public static <T> TypeKey<T> of(Class<T> annotatedClass) {
        return new TypeKey<>(Qualifier.class, annotatedClass);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        TypeKey<?> otherKey = (TypeKey<?>) other;
        // Both fields must be non-null. Keys match only when class and qualifier are equal, and
        // hashCode mixes the same two fields.
        return type.equals(otherKey.type) && qualifier.equals(otherKey.qualifier);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + qualifier.hashCode();
    }

    @Override
    public String toString() {
        // Example: an unqualified String key prints as java.lang.String. A qualified one prints as
        // @, the qualifier name, a space, then the type name.
        if (qualifier == Qualifier.class) {
            return type.getName();
        }
        return '@' + qualifier.getName() + ' ' + type.getName();
    }
}
