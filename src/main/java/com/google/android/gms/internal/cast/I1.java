/*
 * Combines an unknown-field schema b and an extension schema d into per-message operations for one
 * message type: merge, size, equality and creation of a new instance from the default instance a.
 * The constructor asks the extension schema once whether the default instance carries extensions
 * and caches the answer as c. Merge, the two size methods and equality work on unknown-field
 * values read through b.c and consult d only when c is true.
 */
package com.google.android.gms.internal.cast;

import java.io.IOException;

public final class I1 implements Q1_2 {
    public final c2_2 b;
    public final boolean c;
    public final n1_2 d;
    public final zztp a;

    public I1(c2_2 unknownFieldSchema, n1_2 extensionSchema, zztp defaultInstance) {
        this.b = unknownFieldSchema;
        this.c = extensionSchema.c(defaultInstance);
        this.d = extensionSchema;
        this.a = defaultInstance;
    }

    @Override
    public final void a(Object message) {
        this.b.e(message);
        this.d.b(message);
        throw null;
    }

    @Override
    public final void b(Object message, Object other) {
        Class<?> cls = R1_2.a;
        // Unknown fields of other are merged into message: both values are read with b.c, combined
        // by b.d, and the result is stored back on message with b.f.
        this.b.f(message, this.b.d(this.b.c(message), this.b.c(other)));
        if (this.c) {
            this.d.a(other);
            throw null;
        }
    }

    @Override
    public final void c(Object message, p2_2 writer) throws IOException {
        this.d.a(message);
        throw null;
    }

    @Override
    public final boolean d(Object message) {
        this.d.a(message);
        throw null;
    }

    @Override
    public final int e(zzsh message) {
        int size = this.b.b(this.b.c(message));
        if (this.c) {
            this.d.a(message);
            throw null;
        }
        return size;
    }

    @Override
    public final int f(zzsh message) {
        // Calling getClass makes a null unknown-field value fail here with NullPointerException.
        this.b.c(message).getClass();
        if (this.c) {
            this.d.a(message);
            throw null;
        }
        return 506991;
    }

    @Override
    public final boolean g(zzsh message, zzsh other) {
        // Messages whose unknown fields differ are unequal at once, without looking at extensions.
        if (!this.b.c(message).equals(this.b.c(other))) {
            return false;
        }
        if (this.c) {
            this.d.a(message);
            throw null;
        }
        return true;
    }

    @Override
    public final Object zzc() {
        // A default instance of type zzsh yields the new object through j(4, null); any other
        // default goes through g().d().
        if (this.a instanceof zzsh) {
            return (zzsh) ((zzsh) this.a).j(4, (Object) null);
        }
        return this.a.g().d();
    }
}
