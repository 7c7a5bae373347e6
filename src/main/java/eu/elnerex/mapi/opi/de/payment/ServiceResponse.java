/*
 * Maps the terminal's service response XML onto fields through Simple XML annotations and exposes
 * the values through the PaymentResultConvertible accessors. Status and version details arrive as
 * optional attributes. Structured results sit in zero or more PrivateData elements, plus optional
 * Terminal and Reconciliation elements. The list-based accessors scan the PrivateData entries in
 * document order and return the first usable value, falling back to an empty list, false, UNKNOWN
 * or null. reconciliation and elmeVersionInfo instead assemble result objects from the totals and
 * attributes.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import hidden.org.apache.commons.lang3.ObjectUtils;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.stream.Collectors;

public class ServiceResponse extends Response implements PaymentResultConvertible {

    @Attribute(name = "TerminalState", required = false)
    private String terminalState;

    @Attribute(name = "CardReadingState", required = false)
    private String cardReadingState;

    @Attribute(name = "TerminalSecurityState", required = false)
    private String terminalSecurityState;

    @Attribute(name = "TerminalLocks", required = false)
    private Integer terminalLocks;

    /**
     * Primitive booleans: an absent attribute leaves false, whereas the Integer attributes stay
     * null.
     */
    @Attribute(name = "UnauthorizedOfflineTransactions", required = false)
    private boolean unauthorizedOfflineTransactions;

    @Attribute(name = "UnauthorizedOfflineTransactionCount", required = false)
    private Integer unauthorizedOfflineTransactionCount;

    @Attribute(name = "Version", required = false)
    private String version;

    @Attribute(name = "SkState", required = false)
    private String skState;

    @Attribute(name = "KeyGenerationNumber", required = false)
    private Integer keyGenerationNumber;

    @Attribute(name = "HostVersion", required = false)
    private String hostVersion;

    @Attribute(name = "TraceNumber", required = false)
    private Integer traceNumber;

    @Attribute(name = "ElmeErrorCode", required = false)
    private String elmeErrorCode;

    @Attribute(name = "ElmeErrorText", required = false)
    private String elmeErrorText;

    @Attribute(name = "PCIVersion", required = false)
    private Integer pCIVersion;

    @Attribute(name = "ProductTableVersion", required = false)
    private String productTableVersion;

    @Attribute(name = "HasMonetaryTransactions", required = false)
    private boolean hasMonetaryTransactions;

    @Attribute(name = "KeyVersionNumber", required = false)
    private Integer keyVersionNumber;

    @Attribute(name = "RamSize", required = false)
    private Integer ramSize;

    /**
     * Inline list in which each PrivateData child is read as a DefaultPrivateData. It starts
     * empty, so with no such elements the scanning accessors find nothing and return their
     * fallbacks.
     */
    @ElementList(inline = true, entry = "PrivateData", type = DefaultPrivateData.class, required = false)
    private List<DefaultPrivateData> privateData = new ArrayList<>();

    @Element(name = "Terminal", required = false)
    private Terminal terminal;

    @Element(name = "Reconciliation", required = false)
    private Reconciliation reconciliation;

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * Converts the raw attribute with TerminalState.findByValue on every call rather than storing
     * the converted value.
     */
    public TerminalState terminalState() {
        return TerminalState.findByValue(terminalState);
    }

    public String cardReadingState() {
        return cardReadingState;
    }

    public String elmeErrorText() {
        return elmeErrorText;
    }

    public String elmeErrorCode() {
        return elmeErrorCode;
    }

    /**
     * errorCode and errorText reuse the Elme-specific attributes, so callers of the generic
     * interface see the same values as elmeErrorCode and elmeErrorText.
     */
    @Override
    public String errorCode() {
        return elmeErrorCode;
    }

    @Override
    public String errorText() {
        return elmeErrorText;
    }

    @Override
    public List<String> oamServerApplications() {
        // The first entry that carries a list wins, and later entries are not merged in.
        for (DefaultPrivateData data : privateData) {
            if (data.oamServerApplications() != null) {
                return data.oamServerApplications();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<CardCircuits> cardCircuits() {
        // Wraps each card circuit of the first circuit collection found in a CardCircuits object,
        // keeping their order.
        for (DefaultPrivateData data : privateData) {
            if (data.cardCircuitCollection() != null) {
                return data.cardCircuitCollection()
                           .cardCircuits
                           .stream()
                           .map(cardCircuit -> CardCircuits.builder().cardCircuit(cardCircuit).build())
                           .collect(Collectors.toList());

            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<RequestType> requestTypes() {
        for (DefaultPrivateData data : privateData) {
            if (data.requestTypes() != null) {
                return data.requestTypes().requestTypes;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Boolean cashbackPossible() {
        for (DefaultPrivateData data : privateData) {
            // On a Boolean, isNotEmpty is a non-null test, so the first entry that states a value,
            // true or false, decides; if no entry states one, the result is false.
            if (ObjectUtils.isNotEmpty(data.cashbackPossible())) {
                return data.cashbackPossible();
            }
        }
        return false;
    }

    @Override
    public String terminalId() {
        // Requires the Terminal element; if it was absent, the field is null and this call throws
        // NullPointerException.
        return terminal.terminalID();
    }

    @Override
    public ConfigData configData() {
        for (DefaultPrivateData data : privateData) {
            // Matches only an entry whose type is exactly GetConfigData, case-sensitive; returns
            // null when no entry matches.
            if (data.type() != null && data.type().equals("GetConfigData")) {
                return data.configData();
            }
        }
        return null;
    }

    @Override
    public ReconciliationResponse reconciliation() {
        // Returns null when no Reconciliation element was read, otherwise a response holding one
        // total per TotalAmount, possibly none. Example: a total of 12.50 with currency EUR
        // becomes Money(12.50, EUR) together with its circuit, payment type and count.
        List<ReconciliationCardCircuitTotal> list = new ArrayList<>();
        ReconciliationResponse response = null;
        if (reconciliation != null) {
            for (TotalAmount total : reconciliation.totalAmount()) {
                // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
                // 4217, so one such total makes the whole call fail.
                Money money = new Money(total.amount(), Currency.getInstance(total.currency()));
                ReconciliationCardCircuitTotal item = new ReconciliationCardCircuitTotal(money,
                                                                                         total.cardCircuit(),
                                                                                         total.paymentType(),
                                                                                         total.numberPayments());
                list.add(item);
            }

            response = new ReconciliationResponse(list);
        }

        return response;
    }

    @Override
    public PasswordLevel passwordLevel() {
        // Maps the first password level found; UNKNOWN when no entry has one.
        for (DefaultPrivateData data : privateData) {
            if (data.passwordLevel() != null) {
                return PasswordLevel.findByValue(data.passwordLevel());
            }
        }
        return PasswordLevel.UNKNOWN;
    }

    @Override
    public PasswordCheck passwordCheck() {
        // Maps the first password-check value found; UNKNOWN when no entry has one.
        for (DefaultPrivateData data : privateData) {
            if (data.passwordCheck() != null) {
                return PasswordCheck.findByValue(data.passwordCheck());
            }
        }
        return PasswordCheck.UNKNOWN;
    }

    @Override
    public ElmeVersionInfo elmeVersionInfo() {
        // requestType is inherited from Response; for any other type this returns null, even if
        // version attributes were parsed.
        if (RequestType.ELME_VERSION_INFO.equals(requestType)) {
            return ElmeVersionInfo.builder()
                                  .hasMonetaryTransactions(hasMonetaryTransactions)
                                  .hostVersion(hostVersion)
                                  .keyGenerationNumber(keyGenerationNumber)
                                  .keyVersionNumber(keyVersionNumber)
                                  .pCIVersion(pCIVersion)
                                  .productTableVersion(productTableVersion)
                                  .ramSize(ramSize)
                                  .serialNumber(serialNumber)
                                  .skState(skState)
                                  .terminalLocks(terminalLocks)
                                  .terminalSecurityState(terminalSecurityState)
                                  .traceNumber(traceNumber)
                                  .unauthorizedOfflineTransactions(unauthorizedOfflineTransactions)
                                  .unauthorizedOfflineTransactionCount(unauthorizedOfflineTransactionCount)
                                  .version(version)
                                  .build();
        }
        return null;
    }
}
