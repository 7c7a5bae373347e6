package eu.elnerex.mapi.opi.nl.util;

import hidden.javax.xml.bind.annotation.adapters.XmlAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount text to BigDecimal and back; amounts are written with two decimals.
 */
public class CurrencyConverter extends XmlAdapter<String, BigDecimal> {

    @Override
    public BigDecimal unmarshal(String value) {
        return value == null ? null : new BigDecimal(value.trim());
    }

    @Override
    public String marshal(BigDecimal value) {
        return value == null ? null : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
