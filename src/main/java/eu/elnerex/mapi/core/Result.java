/*
 * Carries the outcome of a terminal request: a state, an optional error code and text, and payload
 * fields such as transaction overview, terminal configuration, reconciliation data, tracking token
 * and version info. Any of these may be null when not set. Concrete subclasses are made in one of
 * two ways. One is a subclass of the nested self-typed builder, whose build hands its values to
 * the protected constructor that copies every builder field across. The other is the public
 * no-argument constructor followed by the chainable setters. Values are read back through the
 * bare-name accessors or, for most fields, the get-prefixed ones; nothing here validates or copies
 * input.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

/**
 * Declared abstract, so a result object is always an instance of some subclass, which also
 * supplies the concrete builder.
 */
public abstract class Result {

    /**
     * Fields are protected so subclasses can read them directly. Every one starts null, including
     * the Boolean below, so callers must check before dereferencing or unboxing.
     */
    protected ResultState state;
    protected String errorCode;
    protected String errorText;
    protected TransactionOverview transactionOverview;
    protected String terminalId;
    protected TerminalConfiguration terminalConfiguration;
    protected List<String> oamServerApplications;
    protected List<CardCircuits> cardCircuits;
    protected List<RequestType> requestTypes;
    protected ReconciliationResponse reconciliationResponse;
    protected TransactionDeclineInformation transactionDeclineInformation;
    protected PaymentAuthenticationDetails paymentAuthenticationDetails;
    protected TrackingToken trackingToken;
    protected PasswordLevel passwordLevel;
    protected PasswordCheck passwordCheck;
    protected List<OpenPreAuthorisation> openPreAuthorisations;
    protected ElmeVersionInfo elmeVersionInfo;
    /**
     * A boxed Boolean rather than boolean, so null stays distinct from false and means the value
     * was never set. Auto-unboxing a null here throws NullPointerException.
     */
    protected Boolean cashbackPossible;

    /**
     * Leaves every field null. Outside subclass code, only the chainable setters below can then
     * fill it.
     */
    public Result() {
    }

    /**
     * Copies each of the eighteen builder fields one to one, with no defaults or checks, so any
     * field not set on the builder stays null. It can read the builder's private fields because
     * the builder is nested in this class. Lists are stored as the same references, so later
     * changes to a list passed to the builder also show up here.
     */
    protected Result(ResultBuilder<?, ?> b) {
        this.state = b.state;
        this.errorCode = b.errorCode;
        this.errorText = b.errorText;
        this.transactionOverview = b.transactionOverview;
        this.terminalId = b.terminalId;
        this.terminalConfiguration = b.terminalConfiguration;
        this.oamServerApplications = b.oamServerApplications;
        this.cardCircuits = b.cardCircuits;
        this.requestTypes = b.requestTypes;
        this.reconciliationResponse = b.reconciliationResponse;
        this.transactionDeclineInformation = b.transactionDeclineInformation;
        this.paymentAuthenticationDetails = b.paymentAuthenticationDetails;
        this.trackingToken = b.trackingToken;
        this.passwordLevel = b.passwordLevel;
        this.passwordCheck = b.passwordCheck;
        this.openPreAuthorisations = b.openPreAuthorisations;
        this.elmeVersionInfo = b.elmeVersionInfo;
        this.cashbackPossible = b.cashbackPossible;
    }

    /**
     * Chainable setters on the built object each overwrite one field, null included, and return
     * this typed as Result. A chain that starts on a subclass therefore loses the subclass type
     * after the first call and needs a cast to reach subclass methods.
     */
    public Result cardCircuits(List<CardCircuits> cardCircuits) {
        this.cardCircuits = cardCircuits;
        return this;
    }

    public Result cashbackPossible(Boolean cashbackPossible) {
        this.cashbackPossible = cashbackPossible;
        return this;
    }

    public Result elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
        this.elmeVersionInfo = elmeVersionInfo;
        return this;
    }

    public Result errorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public Result errorText(String errorText) {
        this.errorText = errorText;
        return this;
    }

    public Result oamServerApplications(List<String> oamServerApplications) {
        this.oamServerApplications = oamServerApplications;
        return this;
    }

    public Result openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
        this.openPreAuthorisations = openPreAuthorisations;
        return this;
    }

    public Result passwordCheck(PasswordCheck passwordCheck) {
        this.passwordCheck = passwordCheck;
        return this;
    }

    public Result passwordLevel(PasswordLevel passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public Result paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
        this.paymentAuthenticationDetails = paymentAuthenticationDetails;
        return this;
    }

    public Result reconciliationResponse(ReconciliationResponse reconciliationResponse) {
        this.reconciliationResponse = reconciliationResponse;
        return this;
    }

    public Result requestTypes(List<RequestType> requestTypes) {
        this.requestTypes = requestTypes;
        return this;
    }

    /**
     * Writes the single field that state, resultState and getState all read.
     */
    public Result state(ResultState state) {
        this.state = state;
        return this;
    }

    public Result terminalConfiguration(TerminalConfiguration terminalConfiguration) {
        this.terminalConfiguration = terminalConfiguration;
        return this;
    }

    public Result terminalId(String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    public Result trackingToken(TrackingToken trackingToken) {
        this.trackingToken = trackingToken;
        return this;
    }

    public Result transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
        this.transactionDeclineInformation = transactionDeclineInformation;
        return this;
    }

    public Result transactionOverview(TransactionOverview transactionOverview) {
        this.transactionOverview = transactionOverview;
        return this;
    }

    /**
     * Reads every value through the overridable accessors rather than the fields, so a subclass
     * that overrides an accessor changes what is printed. Null values print as the text null, and
     * lists print through their own toString.
     */
    @Override
    public String toString() {
        ResultState resultState = this.state();
        String code = this.errorCode();
        String text = this.errorText();
        TransactionOverview overview = this.transactionOverview();
        String terminal = this.terminalId();
        TerminalConfiguration configuration = this.terminalConfiguration();
        List oamApplications = this.oamServerApplications();
        List<CardCircuits> circuits = this.cardCircuits();
        List types = this.requestTypes();
        ReconciliationResponse reconciliation = this.reconciliationResponse();
        TransactionDeclineInformation declineInformation = this.transactionDeclineInformation();
        PaymentAuthenticationDetails authenticationDetails = this.paymentAuthenticationDetails();
        TrackingToken token = this.trackingToken();
        PasswordLevel level = this.passwordLevel();
        PasswordCheck check = this.passwordCheck();
        List preAuthorisations = this.openPreAuthorisations();
        ElmeVersionInfo versionInfo = this.elmeVersionInfo();
        Boolean cashback = this.cashbackPossible();
        // Entries follow the field declaration order. For example, a result with only state set
        // prints its state first and null for the other seventeen entries.
        return "Result(state=" + resultState + ", errorCode=" + code + ", errorText=" + text + ", transactionOverview=" + overview + ", terminalId=" + terminal + ", terminalConfiguration=" + configuration + ", oamServerApplications=" + oamApplications + ", cardCircuits=" + circuits + ", requestTypes=" + types + ", reconciliationResponse=" + reconciliation + ", transactionDeclineInformation=" + declineInformation + ", paymentAuthenticationDetails=" + authenticationDetails + ", trackingToken=" + token + ", passwordLevel=" + level + ", passwordCheck=" + check + ", openPreAuthorisations=" + preAuthorisations + ", elmeVersionInfo=" + versionInfo + ", cashbackPossible=" + cashback + ")";
    }

    /**
     * In this self-typed builder, C is the result type that build returns and B is the concrete
     * builder type. Each setter returns B, so a chain such as state(s).errorCode(c).build() keeps
     * the subclass builder's own methods available and yields a C rather than a plain Result.
     */
    public abstract static class ResultBuilder<C extends Result, B extends ResultBuilder<C, B>> {
        /**
         * Mirrors the result's fields one to one. All start null and stay null unless their setter
         * is called, and calling a setter twice keeps only the last value.
         */
        private ResultState state;
        private String errorCode;
        private String errorText;
        private TransactionOverview transactionOverview;
        private String terminalId;
        private TerminalConfiguration terminalConfiguration;
        private List<String> oamServerApplications;
        private List<CardCircuits> cardCircuits;
        private List<RequestType> requestTypes;
        private ReconciliationResponse reconciliationResponse;
        private TransactionDeclineInformation transactionDeclineInformation;
        private PaymentAuthenticationDetails paymentAuthenticationDetails;
        private TrackingToken trackingToken;
        private PasswordLevel passwordLevel;
        private PasswordCheck passwordCheck;
        private List<OpenPreAuthorisation> openPreAuthorisations;
        private ElmeVersionInfo elmeVersionInfo;
        private Boolean cashbackPossible;

        /**
         * Each setter stores its argument as given, null included, and returns self() instead of
         * this so the return is typed as the subclass builder B.
         */
        public B cardCircuits(List<CardCircuits> cardCircuits) {
            this.cardCircuits = cardCircuits;
            return self();
        }

        public B cashbackPossible(Boolean cashbackPossible) {
            this.cashbackPossible = cashbackPossible;
            return self();
        }

        public B elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
            this.elmeVersionInfo = elmeVersionInfo;
            return self();
        }

        public B errorCode(String errorCode) {
            this.errorCode = errorCode;
            return self();
        }

        public B errorText(String errorText) {
            this.errorText = errorText;
            return self();
        }

        public B oamServerApplications(List<String> oamServerApplications) {
            this.oamServerApplications = oamServerApplications;
            return self();
        }

        public B openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;
            return self();
        }

        public B passwordCheck(PasswordCheck passwordCheck) {
            this.passwordCheck = passwordCheck;
            return self();
        }

        public B passwordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return self();
        }

        public B paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
            this.paymentAuthenticationDetails = paymentAuthenticationDetails;
            return self();
        }

        public B reconciliationResponse(ReconciliationResponse reconciliationResponse) {
            this.reconciliationResponse = reconciliationResponse;
            return self();
        }

        public B requestTypes(List<RequestType> requestTypes) {
            this.requestTypes = requestTypes;
            return self();
        }

        public B state(ResultState state) {
            this.state = state;
            return self();
        }

        public B terminalConfiguration(TerminalConfiguration terminalConfiguration) {
            this.terminalConfiguration = terminalConfiguration;
            return self();
        }

        public B terminalId(String terminalId) {
            this.terminalId = terminalId;
            return self();
        }

        /**
         * Prints the builder's pending values straight from its fields, in the same order as the
         * result's toString, which shows what the protected Result constructor would copy.
         */
        @Override
        public String toString() {
            return "Result.ResultBuilder(state=" + this.state + ", errorCode=" + this.errorCode + ", errorText=" + this.errorText + ", transactionOverview=" + this.transactionOverview + ", terminalId=" + this.terminalId + ", terminalConfiguration=" + this.terminalConfiguration + ", oamServerApplications=" + this.oamServerApplications + ", cardCircuits=" + this.cardCircuits + ", requestTypes=" + this.requestTypes + ", reconciliationResponse=" + this.reconciliationResponse + ", transactionDeclineInformation=" + this.transactionDeclineInformation + ", paymentAuthenticationDetails=" + this.paymentAuthenticationDetails + ", trackingToken=" + this.trackingToken + ", passwordLevel=" + this.passwordLevel + ", passwordCheck=" + this.passwordCheck + ", openPreAuthorisations=" + this.openPreAuthorisations + ", elmeVersionInfo=" + this.elmeVersionInfo + ", cashbackPossible=" + this.cashbackPossible + ")";
        }

        public B trackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;
            return self();
        }

        public B transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;
            return self();
        }

        public B transactionOverview(TransactionOverview transactionOverview) {
            this.transactionOverview = transactionOverview;
            return self();
        }

        /**
         * Subclasses are expected to return this. Returning any other builder would send later
         * chained values to that object instead of this one.
         */
        protected abstract B self();

        /**
         * Left to subclasses. The protected Result constructor that takes a builder is the route
         * shown here for copying the collected values, so a build that skips it would leave the
         * base fields null.
         */
        public abstract C build();
    }


    /**
     * Bare-name accessors return the stored field directly, possibly null, with no defensive copy;
     * a returned list is the same instance the result holds.
     */
    public ResultState state() {
        return state;
    }

    /**
     * A second name for state(). Both read the same field, as does getState.
     */
    public ResultState resultState() {
        return state;
    }

    public String errorCode() {
        return errorCode;
    }

    public String errorText() {
        return errorText;
    }

    public TransactionOverview transactionOverview() {
        return transactionOverview;
    }

    public String terminalId() {
        return terminalId;
    }

    public TerminalConfiguration terminalConfiguration() {
        return terminalConfiguration;
    }

    /**
     * Returns the stored list itself, so adding to it changes this result's contents.
     */
    public List<String> oamServerApplications() {
        return oamServerApplications;
    }

    public List<CardCircuits> cardCircuits() {
        return cardCircuits;
    }

    public List<RequestType> requestTypes() {
        return requestTypes;
    }

    public ReconciliationResponse reconciliationResponse() {
        return reconciliationResponse;
    }

    public TransactionDeclineInformation transactionDeclineInformation() {
        return transactionDeclineInformation;
    }

    public PaymentAuthenticationDetails paymentAuthenticationDetails() {
        return paymentAuthenticationDetails;
    }

    public TrackingToken trackingToken() {
        return trackingToken;
    }

    public PasswordLevel passwordLevel() {
        return passwordLevel;
    }

    public PasswordCheck passwordCheck() {
        return passwordCheck;
    }

    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return openPreAuthorisations;
    }

    public ElmeVersionInfo elmeVersionInfo() {
        return elmeVersionInfo;
    }

    /**
     * May be null when never set. Compare with Boolean.TRUE.equals rather than unboxing to avoid a
     * NullPointerException.
     */
    public Boolean cashbackPossible() {
        return cashbackPossible;
    }

    /**
     * The get-prefixed accessors return the same fields as the bare-name ones. passwordLevel,
     * passwordCheck and openPreAuthorisations have only the bare-name form.
     */
    public ResultState getState() {
        return state;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public TransactionOverview getTransactionOverview() {
        return transactionOverview;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public TerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    /**
     * Returns the same list reference as oamServerApplications(), not a copy.
     */
    public List<String> getOamServerApplications() {
        return oamServerApplications;
    }

    public List<CardCircuits> getCardCircuits() {
        return cardCircuits;
    }

    public List<RequestType> getRequestTypes() {
        return requestTypes;
    }

    public ReconciliationResponse getReconciliationResponse() {
        return reconciliationResponse;
    }

    public TransactionDeclineInformation getTransactionDeclineInformation() {
        return transactionDeclineInformation;
    }

    public PaymentAuthenticationDetails getPaymentAuthenticationDetails() {
        return paymentAuthenticationDetails;
    }

    public TrackingToken getTrackingToken() {
        return trackingToken;
    }

    public ElmeVersionInfo getElmeVersionInfo() {
        return elmeVersionInfo;
    }

    /**
     * Returns the same boxed value as cashbackPossible(), which is null when never set.
     */
    public Boolean getCashbackPossible() {
        return cashbackPossible;
    }
}
