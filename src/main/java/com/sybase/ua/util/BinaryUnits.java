package com.sybase.ua.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Binary unit prefixes (powers of 1024) and conversion between them.
 */
public enum BinaryUnits {
	TERA(4,"T"),
	GIGA(3,"G"),
	MEGA(2,"M"),
	KILO(1,"k"),
	BYTES(0,"");

	private static final BigDecimal BASE = BigDecimal.valueOf(1024);

	/**
	 * the factor it is to the power of 1024
	 */
	private final int factor;

	private final String symbol;

	private BinaryUnits(int pow, String symbol) {
		this.factor = pow;
		this.symbol = symbol;
	}

	public int factor() {
		return factor;
	}

	public String symbol() {
		return symbol;
	}

	/**
	 * Converts a value in this unit to the specified unit. A larger source
	 * unit multiplies the value, a smaller one divides it.
	 * @param to target unit
	 * @param value value in this unit
	 * @return the value expressed in the target unit
	 */
	public BigDecimal convertTo(BinaryUnits to, BigDecimal value) {
		if (factor > to.factor()) {
			return value.multiply(BASE.pow(factor - to.factor(), MathContext.UNLIMITED));
		} else if (factor < to.factor()) {
			return value.divide(BASE.pow(to.factor() - factor, MathContext.UNLIMITED));
		} else {
			return value;
		}
	}

	public BigDecimal toMega(long v) {return convertTo(MEGA, BigDecimal.valueOf(v));}
}
