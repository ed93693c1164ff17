/*
 * Defines the SI decimal prefixes, each with its power-of-ten exponent and printed symbol, and
 * converts values between any two of them. The two convertTo overloads scale a value by ten raised
 * to the difference of the exponents. Every toX shortcut passes its argument to convertTo with a
 * fixed target prefix, and the long forms first widen the value to BigDecimal.
 */
package com.sybase.ua.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Decimal unit prefixes and conversion between them.
 */
public enum DecimalUnits {
    YOTTA(24,"Y"),
    ZETTA(21,"Z"),
    EXA(18,"E"),
    PETA(15,"P"),
    TERA(12,"T"),
    GIGA(9,"G"),
    MEGA(6,"M"),
    KILO(3,"k"),
    HECTO(2,"h"),
    DEKA(1,"da"),
    DECI(-1,"d"),
    CENTI(-2,"c"),
    MILLI(-3,"m"),
    MICRO(-6,"\u00B5"),
    NANO(-9,"n"),
    PICO(-12,"p"),
    FENTO(-15,"f"),
    ATTO(-18,"a"),
    ZEPTO(-21,"z"),
    YOCTO(-24,"y");

    /**
     *  the factor it is to the power of 10
     */
    private final int factor;
    
    private final String symbol;

    /**
     * The pow argument is kept as the factor, so every conversion works from the gap between two
     * exponents rather than from stored multipliers.
     */
    private DecimalUnits(int pow, String symbol) {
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
     * Converts a value in this unit to the specified unit.
     * @param to target unit
     * @param value value in this unit
     * @return the value expressed in the target unit
     */
    public BigDecimal convertTo(DecimalUnits to, long value) {
        // BigDecimal.valueOf gives a scale-0 value equal to the long, so no precision is lost
        // before scaling.
        return convertTo(to,BigDecimal.valueOf(value));
    }

    /**
     * Converts a value in this unit to the specified unit. A larger source
     * unit multiplies the value, a smaller one divides it.
     * @param to target unit
     * @param value value in this unit
     * @return the value expressed in the target unit
     */
    public BigDecimal convertTo(DecimalUnits to, BigDecimal value) {
        // A larger source exponent means a larger unit, so the number must grow. For example, KILO
        // to MILLI with value 5 gives a gap of 3 - (-3) = 6 and returns 5000000.
        if (factor() > to.factor()) {
            int diffFactor = factor - to.factor();
            // MathContext.UNLIMITED keeps the power exact; the widest gap, YOTTA to YOCTO, is 48.
            return value.multiply(BigDecimal.TEN.pow(diffFactor,MathContext.UNLIMITED));
        }else if (factor() < to.factor()) {
            int diffFactor = to.factor() - factor;
            // Dividing by an exact power of ten always terminates, so this divide without a
            // MathContext yields an exact result. For example, MILLI to KILO with value 5 gives
            // 0.000005.
            return value.divide(BigDecimal.TEN.pow(diffFactor,MathContext.UNLIMITED));
        }else {
            // Equal exponents return the argument object itself, not a scaled copy.
            return value;
        }
    }
    
    /**
     * The shortcuts take the receiver as the source unit, so KILO.toMega(2500) gives 2.5.
     */
    public BigDecimal toDeka(long v) {return convertTo(DEKA,v);}
    public BigDecimal toHecto(long v) {return convertTo(HECTO,v);}
    public BigDecimal toKilo(long v) {return convertTo(KILO,v);}
    public BigDecimal toMega(long v) {return convertTo(MEGA,v);}
    public BigDecimal toGiga(long v) {return convertTo(GIGA,v);}
    public BigDecimal toTera(long v) {return convertTo(TERA,v);}
    public BigDecimal toPeta(long v) {return convertTo(PETA,v);}
    public BigDecimal toExa(long v) {return convertTo(EXA,v);}
    public BigDecimal toZetta(long v) {return convertTo(ZETTA,v);}
    public BigDecimal toYotta(long v) {return convertTo(YOTTA,v);}
    
    public BigDecimal toDeci(long v) {return convertTo(DECI,v);}
    public BigDecimal toCenti(long v) {return convertTo(CENTI,v);}
    public BigDecimal toMilli(long v) {return convertTo(MILLI,v);}
    public BigDecimal toMicro(long v) {return convertTo(MICRO,v);}
    public BigDecimal toNano(long v) {return convertTo(NANO,v);}
    public BigDecimal toPico(long v) {return convertTo(PICO,v);}
    public BigDecimal toFento(long v) {return convertTo(FENTO,v);}
    public BigDecimal toAtto(long v) {return convertTo(ATTO,v);}
    public BigDecimal toZepto(long v) {return convertTo(ZEPTO,v);}
    public BigDecimal toYocto(long v) {return convertTo(YOCTO,v);}
    
    public BigDecimal toDeka(BigDecimal v) {return convertTo(DEKA,v);}
    public BigDecimal toHecto(BigDecimal v) {return convertTo(HECTO,v);}
    public BigDecimal toKilo(BigDecimal v) {return convertTo(KILO,v);}
    public BigDecimal toMega(BigDecimal v) {return convertTo(MEGA,v);}
    public BigDecimal toGiga(BigDecimal v) {return convertTo(GIGA,v);}
    public BigDecimal toTera(BigDecimal v) {return convertTo(TERA,v);}
    public BigDecimal toPeta(BigDecimal v) {return convertTo(PETA,v);}
    public BigDecimal toExa(BigDecimal v) {return convertTo(EXA,v);}
    public BigDecimal toZetta(BigDecimal v) {return convertTo(ZETTA,v);}
    public BigDecimal toYotta(BigDecimal v) {return convertTo(YOTTA,v);}
    
    public BigDecimal toDeci(BigDecimal v) {return convertTo(DECI,v);}
    public BigDecimal toCenti(BigDecimal v) {return convertTo(CENTI,v);}
    public BigDecimal toMilli(BigDecimal v) {return convertTo(MILLI,v);}
    public BigDecimal toMicro(BigDecimal v) {return convertTo(MICRO,v);}
    public BigDecimal toNano(BigDecimal v) {return convertTo(NANO,v);}
    public BigDecimal toPico(BigDecimal v) {return convertTo(PICO,v);}
    public BigDecimal toFento(BigDecimal v) {return convertTo(FENTO,v);}
    public BigDecimal toAtto(BigDecimal v) {return convertTo(ATTO,v);}
    public BigDecimal toZepto(BigDecimal v) {return convertTo(ZEPTO,v);}
    public BigDecimal toYocto(BigDecimal v) {return convertTo(YOCTO,v);}

}
