/*
 * Provides a 128-bit block multiply and 16-byte XOR helpers as static companion functions that
 * Java can call. multiplyInPlace builds its result from several carrylessMultiply calls, each of
 * which multiplies two 64-bit words without carries. Subclasses supply compute, and toString shows
 * that value only when kind is 3.
 */
package crypto.gcm

import com.google.gson.stream.a_2

/**
 * Common class for carryless multiplication and block xor related operations.
 */
abstract class GaloisFieldBlock(val kind: Int) {

    /** Value shown by [toString] when [kind] is 3. */
    abstract fun compute(): Any

    /**
     * When kind is anything other than 3, toString uses the default Any.toString, so compute is
     * not called.
     */
    override fun toString(): String = when (kind) {
        3    -> compute().toString()
        else -> super.toString()
    }

    companion object {
        /**
         * Splits each operand into four masks that each keep every fourth bit. Each ordinary
         * multiply of two masked parts puts its product bits in class (i+j) mod 4, and masking
         * each z by its own class throws away carry bits that land in other classes. Example: x=3,
         * y=3 gives z0=1, z1=2 xor 2=0, z2=4, z3=0, so the result is 5 (binary 101), while the
         * integer product 3*3 is 9. Only the low 64 bits are kept.
         */
        @JvmStatic
        fun carrylessMultiply(x: Long, y: Long): Long {
            val x0: Long = x and 0x1111111111111111L
            val x1: Long = x and 0x2222222222222222L
            val x2: Long = x and 0x4444444444444444L
            val x3: Long = x and -0x7777777777777778L // 0x8888888888888888
            val y0: Long = y and 0x1111111111111111L
            val y1: Long = y and 0x2222222222222222L
            val y2: Long = y and 0x4444444444444444L
            val y3: Long = y and -0x7777777777777778L

            var z0 = (x0 * y0) xor (x1 * y3) xor (x2 * y2) xor (x3 * y1)
            var z1 = (x0 * y1) xor (x1 * y0) xor (x2 * y3) xor (x3 * y2)
            var z2 = (x0 * y2) xor (x1 * y1) xor (x2 * y0) xor (x3 * y3)
            var z3 = (x0 * y3) xor (x1 * y2) xor (x2 * y1) xor (x3 * y0)

            z0 = z0 and 0x1111111111111111L
            z1 = z1 and 0x2222222222222222L
            z2 = z2 and 0x4444444444444444L
            z3 = z3 and -0x7777777777777778L

            return z0 or z1 or z2 or z3
        }

        /** Multiplies the 128-bit block in [aHi] by [h] and stores the reduced product in [aHi]. */
        @JvmStatic
        fun multiplyInPlace(aHi: LongArray, h: LongArray) {
            // All four inputs are read into locals before aHi is written, so aHi and h may be the
            // same array, and h is never modified. Each array needs at least two elements.
            val aHiX = aHi[0]
            val aHiY = aHi[1]
            val hX = h[0]
            val hY = h[1]

            // Reversing the operands, multiplying, and reversing the product back gives the upper
            // bits of a carry-less product, which carrylessMultiply cannot return directly. The
            // unreversed multiplies give the lower bits, shifted left by one.
            val rX = java.lang.Long.reverse(aHiX)
            val rY = java.lang.Long.reverse(aHiY)
            val rhX = java.lang.Long.reverse(hX)
            val rhY = java.lang.Long.reverse(hY)

            val rzX = java.lang.Long.reverse(carrylessMultiply(rX, rhX))
            val zX = carrylessMultiply(aHiX, hX) shl 1
            val rzY = java.lang.Long.reverse(carrylessMultiply(rY, rhY))
            val zY = carrylessMultiply(aHiY, hY)
            val zYShifted = zY shl 1

            // The product of (aHiX xor aHiY) and (hX xor hY) feeds the cross term mid. The shifts
            // by 1, 2 and 7 and by 63, 62 and 57 spread mid across both result words.
            val rzZ = java.lang.Long.reverse(carrylessMultiply(rX xor rY, rhY xor rhX))
            val mid = (carrylessMultiply(aHiX xor aHiY, hX xor hY) shl 1) xor
                (rzY xor zX xor zYShifted) xor
                ((zY shl 63) xor (zY shl 58))
            aHi[0] = rzX xor ((mid ushr 7) xor ((mid ushr 1) xor mid xor (mid ushr 2)))
            aHi[1] = (mid shl 57) xor ((mid shl 63) xor (mid shl 62)) xor
                (rzZ xor (zX xor rzX xor rzY) xor
                    (zYShifted xor (zYShifted ushr 1) xor (zYShifted ushr 2) xor (zYShifted ushr 7)))
        }

        /**
         * XORs in[offset until offset+16] into out[0 until 16] in four passes of four bytes each.
         * out needs at least 16 bytes and in needs at least offset+16, or an index exception is
         * thrown after out has been partly changed.
         */
        @JvmStatic
        fun xorBlockAt(offset: Int, out: ByteArray, `in`: ByteArray) {
            var i = 0
            while (true) {
                out[i] = (out[i].toInt() xor `in`[offset + i].toInt()).toByte()
                out[i + 1] = (out[i + 1].toInt() xor `in`[offset + i + 1].toInt()).toByte()
                out[i + 2] = (out[i + 2].toInt() xor `in`[offset + i + 2].toInt()).toByte()
                out[i + 3] = (out[i + 3].toInt() xor `in`[offset + i + 3].toInt()).toByte()
                i += 4
                if (i >= 16) break
            }
        }

        /**
         * Works like xorBlockAt with offset 0: out[i] is XORed with in[i] for i from 0 to 15.
         */
        @JvmStatic
        fun xorBlock(out: ByteArray, `in`: ByteArray) {
            var i = 0
            while (true) {
                out[i] = (out[i].toInt() xor `in`[i].toInt()).toByte()
                out[i + 1] = (out[i + 1].toInt() xor `in`[i + 1].toInt()).toByte()
                out[i + 2] = (out[i + 2].toInt() xor `in`[i + 2].toInt()).toByte()
                out[i + 3] = (out[i + 3].toInt() xor `in`[i + 3].toInt()).toByte()
                i += 4
                if (i >= 16) break
            }
        }

        @JvmField
        var sharedAdapter: a_2.a? = null
    }
}
