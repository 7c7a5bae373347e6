/*
 * Carries one reconciliation total: the amount as element text, and the card circuit, currency,
 * payment count and payment type as attributes. Each attribute is required by the XML mapping,
 * since none sets required=false. The fluent setters return this so calls can be chained.
 * ServiceResponse.reconciliation reads the getters to build Money and the per-circuit totals.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.CardCircuit;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

import java.math.BigDecimal;

public class TotalAmount {

    @Text
    private BigDecimal amount;

    @Attribute(name = "CardCircuit")
    private CardCircuit cardCircuit;

    @Attribute(name = "Currency")
    private String currency;

    /**
     * Primitive int, so a count that was never set reads as 0.
     */
    @Attribute(name = "NumberPayments")
    private int numberPayments;

    @Attribute(name = "PaymentType")
    private String paymentType;

    public TotalAmount amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public TotalAmount cardCircuit(CardCircuit cardCircuit) {
        this.cardCircuit = cardCircuit;
        return this;
    }

    public TotalAmount currency(String currency) {
        this.currency = currency;
        return this;
    }

    public TotalAmount numberPayments(int numberPayments) {
        this.numberPayments = numberPayments;
        return this;
    }

    public TotalAmount paymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    /**
     * Reads through the getters and prints null for any reference field that is unset.
     */
    @Override
    public String toString() {
        String currency = this.currency();
        return "TotalAmount(currency=" + currency + ", cardCircuit=" + this.cardCircuit() + ", paymentType=" + this.paymentType() + ", numberPayments=" + this.numberPayments() + ", amount=" + this.amount() + ")";
    }

    public String currency() {
        return this.currency;
    }

    public CardCircuit cardCircuit() {
        return this.cardCircuit;
    }

    public String paymentType() {
        return this.paymentType;
    }

    public int numberPayments() {
        return this.numberPayments;
    }

    public BigDecimal amount() {
        return this.amount;
    }
}
