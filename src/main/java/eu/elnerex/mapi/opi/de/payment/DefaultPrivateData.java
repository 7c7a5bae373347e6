/*
 * Holds the optional values of a PrivateData XML element exchanged with a payment terminal. Each
 * field is mapped through Simple XML annotations, while the element as a whole is serialized
 * through DefaultPrivateDataConverter. Values arrive in one of three ways: fluent setters that
 * return this, the nested Builder that fills one fresh instance and hands it out once, or XML
 * reading. No-argument methods of the same names read the fields back. configData turns the
 * languages string, the processing units and the configuration map into a ConfigData result.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.payment.HashAlgorithm;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.convert.DefaultPrivateDataConverter;
import eu.elnerex.mapi.opi.de.payment.machine.AdditionalReceiptText;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;
import hidden.org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Every mapped member is marked not required, so a PrivateData element with any subset of its
 * children, or none, maps to an instance with the rest left null or at their initial values.
 */
@Root(name = "PrivateData")
@Convert(DefaultPrivateDataConverter.class)
public class DefaultPrivateData implements PrivateData {

    @Element(name = "CardRead", required = false)
    private CardRead cardRead;
    @Element(name = "MerchandiseDataContainer", required = false)
    private MerchandiseDataContainer merchandiseDataContainer;
    @Element(name = "LastReceiptNumber", required = false)
    private String lastReceiptNumber;
    @Element(name = "AdditionalHostData", required = false)
    private String additionalHostData;
    @Element(name = "FactorySettings", required = false)
    private String factorySettings;
    @Element(name = "CallTMS", required = false)
    private String callTMS;
    /**
     * type is written as an attribute of the PrivateData element itself, not as a child element.
     */
    @Attribute(name = "type", required = false)
    private String type;
    @Element(name = "TerminalID", required = false)
    private String terminalID;
    @Element(name = "AvailableLanguages", required = false)
    private String availableLanguages;
    @Element(name = "VoiceReferralAID", required = false)
    private String voiceReferralAID;
    @Element(name = "PaymentCorrelationId", required = false)
    private String paymentCorrelationId;
    @Element(name = "NFCData", required = false)
    private NFCData nfcData;
    /**
     * reducedTaxAmount is the text content of a ReducedTaxAmount child element, reached through
     * the path. Unlike the other scalar fields it is protected.
     */
    @Path("ReducedTaxAmount")
    @Text(required = false)
    protected BigDecimal reducedTaxAmount;
    @Element(name = "PrepaidCard", required = false)
    private String prepaidCard;
    @Element(name = "SerialNumber", required = false)
    private String serialNumber;
    @Element(name = "PasswordLevel", required = false)
    private String passwordLevel;
    @Element(name = "PasswordCheck", required = false)
    private String passwordCheck;
    /**
     * Inline list: each entry is a separate OAMApplication element directly under PrivateData,
     * with no wrapper element. It starts as an empty list, but the setters may replace it with any
     * list, including null.
     */
    @ElementList(entry = "OAMApplication", inline = true, required = false)
    private List<String> oamServerApplications = new ArrayList<>();
    @Element(name = "PartialApprovalAllowed", required = false)
    private Boolean partialApprovalAllowed;
    @Element(name = "CashbackPossible", required = false)
    private Boolean cashbackPossible;
    /**
     * Mapped both for Simple XML and for JAXB as AdditionalText entries. Unlike the other lists,
     * it starts as null.
     */
    @ElementList(entry = "AdditionalText", inline = true, required = false)
    @XmlElement(name = "AdditionalText")
    private List<AdditionalReceiptText> additionalText;
    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;
    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;
    /**
     * Also inline, with one ProcessingUnit element per entry. configData reads this list and
     * treats null and empty alike.
     */
    @ElementList(entry = "ProcessingUnit", inline = true, required = false)
    private List<ProcessingUnit> processingUnits = new ArrayList<>();
    /**
     * cardCircuitCollection and requestTypes are public, so they can be assigned directly as well
     * as through the fluent setters.
     */
    @Element(name = "CardCircuitCollection", required = false)
    public CardCircuitCollection cardCircuitCollection;
    @Element(name = "RequestTypes", required = false)
    public RequestTypes requestTypes;

    /**
     * Carries no mapping annotation. It is filled through addConfigurationData or replaced whole
     * by the fluent setter, and configData passes it on as the third part of ConfigData.
     */
    private Map<String, String> terminalConfigurationData = new HashMap<>();

    /**
     * Fluent setters store their argument as given, with no copy or check, and return this so that
     * calls chain, e.g. new DefaultPrivateData().terminalID(id).type(t).
     */
    public DefaultPrivateData additionalHostData(String additionalHostData) {
        this.additionalHostData = additionalHostData;
        return this;
    }

    public DefaultPrivateData additionalText(List<AdditionalReceiptText> additionalText) {
        this.additionalText = additionalText;
        return this;
    }

    public DefaultPrivateData availableLanguages(String availableLanguages) {
        this.availableLanguages = availableLanguages;
        return this;
    }

    public DefaultPrivateData callTMS(String callTMS) {
        this.callTMS = callTMS;
        return this;
    }

    public DefaultPrivateData cardCircuitCollection(CardCircuitCollection cardCircuitCollection) {
        this.cardCircuitCollection = cardCircuitCollection;
        return this;
    }

    public DefaultPrivateData cardRead(CardRead cardRead) {
        this.cardRead = cardRead;
        return this;
    }

    public DefaultPrivateData cashbackPossible(Boolean cashbackPossible) {
        this.cashbackPossible = cashbackPossible;
        return this;
    }

    public DefaultPrivateData customerEmailAddress(String customerEmailAddress) {
        this.customerEmailAddress = customerEmailAddress;
        return this;
    }

    public DefaultPrivateData factorySettings(String factorySettings) {
        this.factorySettings = factorySettings;
        return this;
    }

    public DefaultPrivateData lastReceiptNumber(String lastReceiptNumber) {
        this.lastReceiptNumber = lastReceiptNumber;
        return this;
    }

    public DefaultPrivateData merchandiseDataContainer(MerchandiseDataContainer merchandiseDataContainer) {
        this.merchandiseDataContainer = merchandiseDataContainer;
        return this;
    }

    public DefaultPrivateData merchantEmailAddress(String merchantEmailAddress) {
        this.merchantEmailAddress = merchantEmailAddress;
        return this;
    }

    public DefaultPrivateData nfcData(NFCData nfcData) {
        this.nfcData = nfcData;
        return this;
    }

    /**
     * The list is stored by reference, so later changes by the caller show up in this object.
     * Passing null replaces the initial empty list.
     */
    public DefaultPrivateData oamServerApplications(List<String> oamServerApplications) {
        this.oamServerApplications = oamServerApplications;
        return this;
    }

    public DefaultPrivateData partialApprovalAllowed(Boolean partialApprovalAllowed) {
        this.partialApprovalAllowed = partialApprovalAllowed;
        return this;
    }

    public DefaultPrivateData passwordCheck(String passwordCheck) {
        this.passwordCheck = passwordCheck;
        return this;
    }

    public DefaultPrivateData passwordLevel(String passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public DefaultPrivateData paymentCorrelationId(String paymentCorrelationId) {
        this.paymentCorrelationId = paymentCorrelationId;
        return this;
    }

    public DefaultPrivateData prepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
        return this;
    }

    /**
     * As with oamServerApplications, the caller's list is kept. A null or empty list here makes
     * configData return an empty ConfigData.
     */
    public DefaultPrivateData processingUnits(List<ProcessingUnit> processingUnits) {
        this.processingUnits = processingUnits;
        return this;
    }

    public DefaultPrivateData reducedTaxAmount(BigDecimal reducedTaxAmount) {
        this.reducedTaxAmount = reducedTaxAmount;
        return this;
    }

    public DefaultPrivateData requestTypes(RequestTypes requestTypes) {
        this.requestTypes = requestTypes;
        return this;
    }

    public DefaultPrivateData serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Replaces the map that addConfigurationData writes into, so later puts go into the caller's
     * map.
     */
    public DefaultPrivateData terminalConfigurationData(Map<String, String> terminalConfigurationData) {
        this.terminalConfigurationData = terminalConfigurationData;
        return this;
    }

    public DefaultPrivateData terminalID(String terminalID) {
        this.terminalID = terminalID;
        return this;
    }

    public DefaultPrivateData type(String type) {
        this.type = type;
        return this;
    }

    public DefaultPrivateData voiceReferralAID(String voiceReferralAID) {
        this.voiceReferralAID = voiceReferralAID;
        return this;
    }

    /**
     * Plain getters that return the stored references. The collection getters hand out the live
     * lists and map, so changes made through them alter this object.
     */
    public CardRead cardRead() {
        return cardRead;
    }

    public MerchandiseDataContainer merchandiseDataContainer() {
        return merchandiseDataContainer;
    }

    public String lastReceiptNumber() {
        return lastReceiptNumber;
    }

    public String additionalHostData() {
        return additionalHostData;
    }

    public String callTMS() {
        return callTMS;
    }

    public String factorySettings() {
        return factorySettings;
    }

    public List<String> oamServerApplications() {
        return oamServerApplications;
    }

    public String type() {
        return type;
    }

    public String terminalID() {
        return terminalID;
    }

    public String availableLanguages() {
        return availableLanguages;
    }

    public List<ProcessingUnit> processingUnits() {
        return processingUnits;
    }

    public CardCircuitCollection cardCircuitCollection() {
        return cardCircuitCollection;
    }

    public RequestTypes requestTypes() {
        return requestTypes;
    }

    public String merchantEmailAddress() {
        return merchantEmailAddress;
    }

    public String customerEmailAddress() {
        return customerEmailAddress;
    }

    public String voiceReferralAID() {
        return voiceReferralAID;
    }

    public List<AdditionalReceiptText> additionalText() {
        return additionalText;
    }

    public String paymentCorrelationId() {
        return paymentCorrelationId;
    }

    public NFCData nfcData() {
        return nfcData;
    }

    public BigDecimal reducedTaxAmount() {
        return reducedTaxAmount;
    }

    public String prepaidCard() {
        return prepaidCard;
    }

    public String serialNumber() {
        return serialNumber;
    }

    public String passwordLevel() {
        return passwordLevel;
    }

    public String passwordCheck() {
        return passwordCheck;
    }

    public Boolean partialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    public Boolean cashbackPossible() {
        return cashbackPossible;
    }

    public Map<String, String> terminalConfigurationData() {
        return terminalConfigurationData;
    }

    /**
     * Puts one entry into whichever map is currently installed. A repeated key overwrites the
     * earlier value.
     */
    public void addConfigurationData(String key, String object) {
        this.terminalConfigurationData.put(key, object);
    }

    @Override
    public ConfigData configData() {
        // With no processing units the whole result is the no-argument ConfigData, so languages
        // and terminal configuration data are dropped as well, even when they are present.
        if (processingUnits == null || processingUnits.isEmpty()) {
            return new ConfigData();
        }
        // A missing availableLanguages gives an empty locale list. It is split on exactly comma
        // plus space, so "de, en" gives two locales but "de,en" stays one tag. toMap throws on a
        // duplicate processing unit number, and TreeMap orders the units by that number.
        return new ConfigData(
                Arrays.stream(this.availableLanguages == null ? new String[0] : this.availableLanguages.split(", "))
                    .map(Locale::forLanguageTag)
                    .collect(Collectors.toList()),
                new TreeMap<>(this.processingUnits.stream()
                        .collect(Collectors.toMap(ProcessingUnit::processingUnitNumber, ProcessingUnit::processingUnitName))),
                this.terminalConfigurationData);
    }

    /**
     * Despite its name, the returned Builder sets many top-level fields as well as the card read
     * flags.
     */
    public static Builder cardReadBuilder() {
        return new Builder();
    }

    /**
     * Card read capabilities nested under CardRead. The fields are public and stay null until set,
     * and the Builder fills them through one lazily created instance.
     */
    public static class CardRead {
        @Element(name = "MagneticStripe", required = false)
        public Boolean magneticStripe;
        @Element(name = "Chip", required = false)
        public Boolean chip;
        @Element(name = "Contactless", required = false)
        public Boolean contactless;
        /**
         * Holds the string form of a HashAlgorithm, as stored by Builder.hashAlgorithm through
         * value().
         */
        @Element(name = "HashAlgorithm", required = false)
        public String hashAlgorithm;
        @Element(name = "CustomerSaltIndex", required = false)
        public String customerSaltIndex;
    }

    /**
     * Pairs a tag with its data under MerchandiseDataContainer. The Builder creates the container
     * on the first call to either merchandiseTag or merchandiseData, so both values land in the
     * same container whatever the call order.
     */
    public static class MerchandiseDataContainer {
        @Element(name = "MerchandiseTag", required = false)
        public String merchandiseTag;
        @Element(name = "MerchandiseData", required = false)
        public String merchandiseData;
    }

    /**
     * Each Builder owns one DefaultPrivateData created up front, its setters write straight into
     * it, and build() returns it. The Builder is single-use: build() clears its reference, so any
     * setter called afterwards throws NullPointerException.
     */
    public static class Builder {
        private DefaultPrivateData instance = new DefaultPrivateData();

        public Builder() {
        }

        public Builder chip(boolean hasChip) {
            initCardReadInstanceIfNotExist();
            this.instance.cardRead.chip = hasChip;
            return this;
        }

        /**
         * Shared by the five card read setters so that they add to one CardRead instead of each
         * replacing it. For example, chip(true) then contactless(false) gives a CardRead with chip
         * true, contactless false and magneticStripe still null.
         */
        private void initCardReadInstanceIfNotExist() {
            if (this.instance.cardRead == null) {
                this.instance.cardRead = new CardRead();
            }
        }

        public Builder magneticStripe(boolean hasMagneticStripe) {
            initCardReadInstanceIfNotExist();
            this.instance.cardRead.magneticStripe = hasMagneticStripe;
            return this;
        }

        public Builder contactless(boolean hasContactless) {
            initCardReadInstanceIfNotExist();
            this.instance.cardRead.contactless = hasContactless;
            return this;
        }

        /**
         * Stores only the algorithm's value() string. A null argument throws NullPointerException
         * here.
         */
        public Builder hashAlgorithm(HashAlgorithm hashAlgorithm) {
            initCardReadInstanceIfNotExist();
            this.instance.cardRead.hashAlgorithm = hashAlgorithm.value();
            return this;
        }

        public Builder customerSaltIndex(String customerSaltIndex) {
            initCardReadInstanceIfNotExist();
            this.instance.cardRead.customerSaltIndex = customerSaltIndex;
            return this;
        }

        public Builder lastReceiptNumber(String lastReceiptNumber) {
            this.instance.lastReceiptNumber = lastReceiptNumber;
            return this;
        }

        public Builder merchandiseTag(String merchandiseTag) {
            if (this.instance.merchandiseDataContainer == null) {
                this.instance.merchandiseDataContainer = new MerchandiseDataContainer();
            }
            this.instance.merchandiseDataContainer.merchandiseTag = merchandiseTag;
            return this;
        }

        public Builder merchandiseData(String merchandiseData) {
            if (this.instance.merchandiseDataContainer == null) {
                this.instance.merchandiseDataContainer = new MerchandiseDataContainer();
            }
            this.instance.merchandiseDataContainer.merchandiseData = merchandiseData;
            return this;
        }

        public Builder additionalHostData(String additionalHostData) {
            this.instance.additionalHostData = additionalHostData;
            return this;
        }

        public Builder callTMS(String callTMS) {
            this.instance.callTMS = callTMS;
            return this;
        }

        public Builder factorySettings(String factorySettings) {
            this.instance.factorySettings = factorySettings;
            return this;
        }

        /**
         * Stored by reference, like the fluent setter of the same name.
         */
        public Builder oamServerApplications(List<String> oamServerApplications) {
            this.instance.oamServerApplications = oamServerApplications;
            return this;
        }

        public Builder type(String type) {
            this.instance.type = type;
            return this;
        }

        public Builder merchantEmailAddress(String merchantEmailAddress) {
            this.instance.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        public Builder customerEmailAddress(String customerEmailAddress) {
            this.instance.customerEmailAddress = customerEmailAddress;
            return this;
        }

        public Builder voiceReferralAID(String voiceReferralAID) {
            this.instance.voiceReferralAID = voiceReferralAID;
            return this;
        }

        public Builder additionalText(List<AdditionalReceiptText> additionalText) {
            this.instance.additionalText = additionalText;
            return this;
        }

        public Builder paymentCorrelationId(String paymentCorrelationId) {
            this.instance.paymentCorrelationId = paymentCorrelationId;
            return this;
        }

        public Builder nfcData(NFCData nfcData) {
            this.instance.nfcData = nfcData;
            return this;
        }

        public Builder reducedTaxAmount(BigDecimal reducedTaxAmount) {
            this.instance.reducedTaxAmount = reducedTaxAmount;
            return this;
        }

        public Builder prepaidCard(String prepaidCard) {
            this.instance.prepaidCard = prepaidCard;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            this.instance.serialNumber = serialNumber;
            return this;
        }

        public Builder passwordLevel(String passwordLevel) {
            this.instance.passwordLevel = passwordLevel;
            return this;
        }

        /**
         * The primitive parameter is boxed, so a field set through the Builder is never null. The
         * same holds for chip, magneticStripe and contactless.
         */
        public Builder partialApprovalAllowed(boolean partialApprovalAllowed) {
            this.instance.partialApprovalAllowed = partialApprovalAllowed;
            return this;
        }

        /**
         * The instance is read into a local before the field is cleared, so it can still be
         * returned after the Builder drops its reference. A second build() returns null.
         */
        public DefaultPrivateData build() {
            DefaultPrivateData instance = this.instance;
            this.instance = null;
            return instance;
        }
    }
}
