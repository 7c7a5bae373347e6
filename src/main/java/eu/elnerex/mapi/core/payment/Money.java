/*
 * Represents an amount as a BigDecimal plus a Currency. The EUR factories round to two decimals
 * half-up, while USD and the constructor keep the scale they are given. Equality and hashing
 * ignore trailing zeros, so 5.0 EUR equals 5.00 EUR.
 */
package eu.elnerex.mapi.core.payment;

import hidden.net.jcip.annotations.Immutable;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Currency;

@Immutable
@Getter
@Accessors(fluent = true)
public class Money {

    private final BigDecimal value;
    private final Currency currency;

    public Money(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public static Money EUR(BigDecimal value) {
        return new Money(scalify(value), Currency.getInstance("EUR"));
    }
    public static Money EUR(int value) {
        return new Money(scalify(new BigDecimal(value)), Currency.getInstance("EUR"));
    }
    /**
     * new BigDecimal(double) takes the exact binary value, for example 0.1 becomes
     * 0.1000000000000000055…, and scalify then rounds it back to 0.10.
     */
    public static Money EUR(double value) {
        return new Money(scalify(new BigDecimal(value)), Currency.getInstance("EUR"));
    }

    private static BigDecimal scalify(BigDecimal value) {
        // Half-up rounding to two places: 2.345 becomes 2.35, 2.344 becomes 2.34 and -2.345
        // becomes -2.35.
        return value.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public static Money USD(BigDecimal value) {
        // No rescaling here, so USD(new BigDecimal("1.5")) keeps scale 1; it still equals a USD
        // amount of 1.50, because equals strips trailing zeros.
        return new Money(value, Currency.getInstance("USD"));
    }

    @Override
    public String toString() {
        return "Money{" +
                "value=" + value +
                ", currency=" + currency +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Money money = (Money) o;

        // BigDecimal.equals would treat 1.0 and 1.00 as different; stripping trailing zeros on
        // both sides first makes them compare equal.
        if (value != null ? !value.stripTrailingZeros().equals(money.value.stripTrailingZeros()) : money.value != null) return false;
        return currency != null ? currency.equals(money.currency) : money.currency == null;
    }

    @Override
    public int hashCode() {
        // The hash is taken from the same stripped value that equals compares, so two amounts that
        // differ only in scale land in the same hash bucket.
        int result = value != null ? value.stripTrailingZeros().hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    /**
     * These return the same fields as the Lombok fluent value() and currency() accessors.
     */
    public BigDecimal getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }

}
