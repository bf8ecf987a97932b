package unnamed;

/**
 * Fixed point with 12 fraction bits: one is 4096, so 1.5 is 6144.
 */
public final class FixedMath
{
	private static int fracBits;
	private static int one;
	private static int fracMask;
	private static int pi;
	private static int[] coefficients;
	
	public static int roundToInt(final int n) {
		// half is 0.5 (2048). Rounding goes away from zero, e.g. 6144 gives 2 and -6144 gives -2.
		final int half = fixedDivide(5 << FixedMath.fracBits, 10 << FixedMath.fracBits);
		if (n < 0) {
			return -(-n + half >> FixedMath.fracBits);
		}
		return n + half >> FixedMath.fracBits;
	}
	
	public static int toFixed(final int n) {
		return n << FixedMath.fracBits;
	}
	
	private static int fixedDivide(final int n, final int n2) {
		int n3 = FixedMath.fracBits;
		if (n2 == FixedMath.one) {
			return n;
		}
		// A whole-number divisor needs only a plain integer divide.
		if ((n2 & FixedMath.fracMask) == 0x0) {
			return n / (n2 >> n3);
		}
		final boolean b = (n < 0 && n2 > 0) || (n > 0 && n2 < 0);
		int n4 = n;
		if (n4 < 0) {
			n4 = -n4;
		}
		int n5 = n2;
		if (n5 < 0) {
			n5 = -n5;
		}
		// Both operands are shifted down until the larger is below 2^(31-n3), so n4 << n3 cannot
		// overflow. Each step costs one bit of precision.
		while (((n4 >= n5) ? n4 : n5) >= 1 << 31 - n3) {
			n4 >>= 1;
			n5 >>= 1;
			--n3;
		}
		int n6;
		if (b) {
			n6 = -((n4 << n3) / n5 << FixedMath.fracBits - n3);
		}
		else {
			n6 = (n4 << n3) / n5 << FixedMath.fracBits - n3;
		}
		return n6;
	}
	
	/**
	 * Newton's method, 16 steps starting at (n+one)/2. Input and result are fixed point, e.g.
	 * 16384 (4.0) gives 8192 (2.0).
	 */
	public static int sqrt(final int n) {
		if (n < 0) {
			throw new ArithmeticException("Bad Input");
		}
		if (n == 0) {
			return 0;
		}
		int i = n + FixedMath.one >> 1;
		int n2 = 0;
		while (n2 < 16) {
			++n2;
			i = (i + fixedDivide(n, i) >> 1);
		}
		if (i < 0) {
			throw new ArithmeticException("Overflow");
		}
		return i;
	}
	
	static {
		FixedMath.fracBits = 12;
		FixedMath.one = 4096;
		FixedMath.fracMask = 4095;
		FixedMath.pi = 12868;
		FixedMath.coefficients = new int[] { FixedMath.one, 11134, 30266, 82270, 223636 };
	}
}
