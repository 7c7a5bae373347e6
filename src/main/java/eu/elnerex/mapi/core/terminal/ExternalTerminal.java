/*
 * Holds the settings for one terminal reached over a socket: address and ports, socket and
 * terminal mode, language, shift, identifiers, email addresses, display texts and feature flags.
 * Instances come from Builder, whose build() passes every field to the package-private constructor
 * and supplies ATTENDED and LOCAL for terminalType and terminalAccessedBy only when their setters
 * were never called. After that, the chainable instance methods overwrite a field in place and
 * return the same object; printerStatus alone keeps the builder's value. Equality and hashing use
 * only ipAddress, port, compatibilityPort and mode.
 */
package eu.elnerex.mapi.core.terminal;

import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;

import hidden.net.jcip.annotations.Immutable;

import java.util.List;

@Immutable
public class ExternalTerminal {
    private String ipAddress;
    /**
     * port and compatibilityPort are primitives, so an unset one is 0, not null; both take part in
     * equals and hashCode.
     */
    private int port;
    private int compatibilityPort;
    private Mode mode;
    private SocketMode socketMode;
    private TerminalType terminalType;
    private LanguageCode languageCode;
    /**
     * Boxed, unlike the ports, so an unset shift number stays null rather than becoming 0.
     */
    private Integer shiftNumber;
    private String workstationId;
    private String terminalId;
    private OpiCommunicationDelegate communicationDelegate;
    private TerminalAccessedBy terminalAccessedBy;
    private String merchantEmailAddress;
    private String customerEmailAddress;
    /**
     * The only final field and the only one with no instance setter, so it always holds what was
     * passed to Builder.printerStatus, or null if that was never called.
     */
    private final PrinterStatusType printerStatus;
    /**
     * Stored by reference: the list given to the builder or setter and the one returned by
     * terminalDisplayText() are the same object, so later changes to it by a caller show up here.
     */
    private List<TerminalDisplayText> terminalDisplayText;
    private boolean requestTransactionInformation;
    private boolean supportMifareCards;
    private PasswordLevel passwordLevel;
    private boolean partialApprovalAllowed;

    /**
     * Used only by Builder.build, and only when terminalAccessedBy was never called on the
     * builder.
     */
    private static TerminalAccessedBy defaultTerminalAccessedBy() {
        return TerminalAccessedBy.LOCAL;
    }

    /**
     * Used only by Builder.build, and only when terminalType was never called on the builder.
     */
    private static TerminalType defaultTerminalType() {
        return TerminalType.ATTENDED;
    }

    /**
     * Package-private, so code outside the package must go through Builder; parameters follow
     * field order and are stored without checks, nulls included.
     */
    ExternalTerminal(String ipAddress, int port, int compatibilityPort, Mode mode, SocketMode socketMode, TerminalType terminalType, LanguageCode languageCode, Integer shiftNumber, String workstationId, String terminalId, OpiCommunicationDelegate communicationDelegate, TerminalAccessedBy terminalAccessedBy, String merchantEmailAddress, String customerEmailAddress, PrinterStatusType printerStatus, List<TerminalDisplayText> terminalDisplayText, boolean requestTransactionInformation, boolean supportMifareCards, PasswordLevel passwordLevel, boolean partialApprovalAllowed) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.compatibilityPort = compatibilityPort;
        this.mode = mode;
        this.socketMode = socketMode;
        this.terminalType = terminalType;
        this.languageCode = languageCode;
        this.shiftNumber = shiftNumber;
        this.workstationId = workstationId;
        this.terminalId = terminalId;
        this.communicationDelegate = communicationDelegate;
        this.terminalAccessedBy = terminalAccessedBy;
        this.merchantEmailAddress = merchantEmailAddress;
        this.customerEmailAddress = customerEmailAddress;
        this.printerStatus = printerStatus;
        this.terminalDisplayText = terminalDisplayText;
        this.requestTransactionInformation = requestTransactionInformation;
        this.supportMifareCards = supportMifareCards;
        this.passwordLevel = passwordLevel;
        this.partialApprovalAllowed = partialApprovalAllowed;
    }

    /**
     * Each call returns a fresh Builder whose fields start at Java defaults: null for objects, 0
     * for ports, false for flags.
     */
    public static ExternalTerminal.Builder builder() {
        return new ExternalTerminal.Builder();
    }

    /**
     * Each instance setter below writes the field on this object and returns this, so calls can be
     * chained on an already built terminal.
     */
    public ExternalTerminal communicationDelegate(OpiCommunicationDelegate communicationDelegate) {
        this.communicationDelegate = communicationDelegate;
        return this;
    }

    public ExternalTerminal compatibilityPort(int compatibilityPort) {
        this.compatibilityPort = compatibilityPort;
        return this;
    }

    public ExternalTerminal customerEmailAddress(String customerEmailAddress) {
        this.customerEmailAddress = customerEmailAddress;
        return this;
    }

    /**
     * ipAddress, port, compatibilityPort and mode feed hashCode, so changing any of them after the
     * terminal is used as a HashMap key or HashSet element leaves it stored under its old hash,
     * and lookups no longer find it.
     */
    public ExternalTerminal ipAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public ExternalTerminal languageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public ExternalTerminal merchantEmailAddress(String merchantEmailAddress) {
        this.merchantEmailAddress = merchantEmailAddress;
        return this;
    }

    public ExternalTerminal mode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public ExternalTerminal partialApprovalAllowed(boolean partialApprovalAllowed) {
        this.partialApprovalAllowed = partialApprovalAllowed;
        return this;
    }

    public ExternalTerminal passwordLevel(PasswordLevel passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public ExternalTerminal port(int port) {
        this.port = port;
        return this;
    }

    public ExternalTerminal requestTransactionInformation(boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }

    public ExternalTerminal shiftNumber(Integer shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public ExternalTerminal socketMode(SocketMode socketMode) {
        this.socketMode = socketMode;
        return this;
    }

    public ExternalTerminal supportMifareCards(boolean supportMifareCards) {
        this.supportMifareCards = supportMifareCards;
        return this;
    }

    public ExternalTerminal terminalAccessedBy(TerminalAccessedBy terminalAccessedBy) {
        this.terminalAccessedBy = terminalAccessedBy;
        return this;
    }

    public ExternalTerminal terminalDisplayText(List<TerminalDisplayText> terminalDisplayText) {
        this.terminalDisplayText = terminalDisplayText;
        return this;
    }

    public ExternalTerminal terminalId(String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    public ExternalTerminal terminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
        return this;
    }

    public ExternalTerminal workstationId(String workstationId) {
        this.workstationId = workstationId;
        return this;
    }


    @Override
    public String toString() {
        // Reads through the accessors and lists all twenty fields; communicationDelegate and the
        // display text list print through their own toString.
        return "ExternalTerminal(ipAddress=" + this.ipAddress() + ", port=" + this.port() + ", compatibilityPort=" + this.compatibilityPort() + ", mode=" + this.mode() + ", socketMode=" + this.socketMode() + ", terminalType=" + this.terminalType() + ", languageCode=" + this.languageCode() + ", shiftNumber=" + this.shiftNumber() + ", workstationId=" + this.workstationId() + ", terminalId=" + this.terminalId() + ", communicationDelegate=" + this.communicationDelegate() + ", terminalAccessedBy=" + this.terminalAccessedBy() + ", merchantEmailAddress=" + this.merchantEmailAddress() + ", customerEmailAddress=" + this.customerEmailAddress() + ", printerStatus=" + this.printerStatus() + ", terminalDisplayText=" + this.terminalDisplayText() + ", requestTransactionInformation=" + this.requestTransactionInformation() + ", supportMifareCards=" + this.supportMifareCards() + ", passwordLevel=" + this.passwordLevel() + ", partialApprovalAllowed=" + this.partialApprovalAllowed() + ")";
    }

    public OpiCommunicationDelegate communicationDelegate() {
        return this.communicationDelegate;
    }

    public TerminalAccessedBy terminalAccessedBy() {
        return this.terminalAccessedBy;
    }

    public PasswordLevel passwordLevel() {
        return this.passwordLevel;
    }

    public boolean partialApprovalAllowed() {
        return this.partialApprovalAllowed;
    }

    public String ipAddress() {
        return this.ipAddress;
    }

    public int port() {
        return this.port;
    }

    public int compatibilityPort() {
        return this.compatibilityPort;
    }

    public Mode mode() {
        return this.mode;
    }

    public SocketMode socketMode() {
        return this.socketMode;
    }

    /**
     * True only for ATTENDED and ATTENDED_OPI_NL; any other constant gives false. terminalType is
     * dereferenced, so a terminal built with terminalType(null) throws NullPointerException here.
     */
    public boolean isAttendedTerminal() {
        return this.terminalType.equals(TerminalType.ATTENDED) || this.terminalType.equals(TerminalType.ATTENDED_OPI_NL);
    }

    @Deprecated
    public static ExternalTerminal.Builder newBuilder() {
        return builder();
    }

    public TerminalType terminalType() {
        return this.terminalType;
    }

    public LanguageCode languageCode() {
        return this.languageCode;
    }

    public Integer shiftNumber() {
        return this.shiftNumber;
    }

    public String workstationId() {
        return this.workstationId;
    }

    public String terminalId() {
        return this.terminalId;
    }

    public String merchantEmailAddress() {
        return this.merchantEmailAddress;
    }


    public String customerEmailAddress() {
        return this.customerEmailAddress;
    }

    public List<TerminalDisplayText> terminalDisplayText() {
        return this.terminalDisplayText;
    }


    public PrinterStatusType printerStatus() {
        return this.printerStatus;
    }

    public boolean requestTransactionInformation() {
        return this.requestTransactionInformation;
    }

    public boolean supportMifareCards() {
        return this.supportMifareCards;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ExternalTerminal terminal = (ExternalTerminal)o;
            if (this.port != terminal.port) {
                return false;
            } else if (this.compatibilityPort != terminal.compatibilityPort) {
                return false;
            } else {
                // Null-aware comparison: both null counts as equal, exactly one null as unequal.
                if (this.ipAddress != null) {
                    if (!this.ipAddress.equals(terminal.ipAddress)) {
                        return false;
                    }
                } else if (terminal.ipAddress != null) {
                    return false;
                }

                // Enum constants are singletons, so == is enough; two null modes compare equal.
                return this.mode == terminal.mode;
            }
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal terminals always hash equal.
        // Example: ipAddress null, port 1, compatibilityPort 2, mode null gives 0, then 31*0+1 =
        // 1, then 31*1+2 = 33, then 31*33+0 = 1023.
        int result = this.ipAddress != null ? this.ipAddress.hashCode() : 0;
        // int arithmetic; overflow wraps around, which hashing tolerates.
        result = 31 * result + this.port;
        result = 31 * result + this.compatibilityPort;
        result = 31 * result + (this.mode != null ? this.mode.hashCode() : 0);
        return result;
    }

    /**
     * ATTENDED is deprecated yet remains the value build() supplies when terminalType is never
     * set, and isAttendedTerminal still accepts it.
     */
    public static enum TerminalType {
        @Deprecated
        ATTENDED,
        @Deprecated
        UNATTENDED,
        ATTENDED_OPI_NL,
        ATTENDED_OPI_DE,
        ATTENDED_OPI_CH,
        UNATTENDED_OPI_DE,
        UNATTENDED_OPI_NL,
        UNATTENDED_OPI_CH;

        TerminalType() {
        }
    }

    public static enum SocketMode {
        SINGLE_SOCKET,
        DUAL_SOCKET;

        SocketMode() {
        }
    }

    /**
     * Still part of equals and hashCode despite the deprecation.
     */
    @Deprecated
    public static enum Mode {
        COMPATIBLE,
        INCOMPATIBLE;

        Mode() {
        }
    }

    /**
     * Collects values in mutable fields and turns them into a terminal on build(); it can be
     * reused, each build() producing a new terminal from its state at that moment.
     */
    public static class Builder {
        private String ipAddress;
        private int port;
        private int compatibilityPort;
        private Mode mode;
        private SocketMode socketMode;
        /**
         * terminalType and terminalAccessedBy are each kept as a value plus a Set flag, so build()
         * can tell "never called" apart from "called with null".
         */
        private ExternalTerminal.TerminalType terminalTypeValue;
        private boolean terminalTypeSet;
        private LanguageCode languageCode;
        private Integer shiftNumber;
        private String workstationId;
        private String terminalId;
        private OpiCommunicationDelegate communicationDelegate;
        private TerminalAccessedBy terminalAccessedByValue;
        private boolean terminalAccessedBySet;
        private String merchantEmailAddress;
        private String customerEmailAddress;
        private PrinterStatusType printerStatus;
        private List<TerminalDisplayText> terminalDisplayText;
        private boolean requestTransactionInformation;
        private boolean supportMifareCards;
        private PasswordLevel passwordLevel;
        private boolean partialApprovalAllowed;

        Builder() {
        }

        /**
         * Any number of terminals built from one builder share the same terminalDisplayText list
         * instance.
         */
        public ExternalTerminal build() {
            ExternalTerminal.TerminalType terminalTypeValue = this.terminalTypeValue;
            // The ...Set flag, not a null check, decides whether the default applies. This is what
            // preserves an explicitly passed null.
            if (!this.terminalTypeSet) {
                // Example: builder().build() gets ATTENDED, while
                // builder().terminalType(null).build() keeps null.
                terminalTypeValue = ExternalTerminal.defaultTerminalType();
            }

            // Same rule for terminalAccessedBy: never calling the setter yields LOCAL, calling it
            // with null keeps null.
            TerminalAccessedBy terminalAccessedByValue = this.terminalAccessedByValue;
            if (!this.terminalAccessedBySet) {
                terminalAccessedByValue = ExternalTerminal.defaultTerminalAccessedBy();
            }

            // This argument is the only route into the final printerStatus field.
            return new ExternalTerminal(this.ipAddress, this.port, this.compatibilityPort, this.mode, this.socketMode, terminalTypeValue, this.languageCode, this.shiftNumber, this.workstationId, this.terminalId, this.communicationDelegate, terminalAccessedByValue, this.merchantEmailAddress, this.customerEmailAddress, this.printerStatus, this.terminalDisplayText, this.requestTransactionInformation, this.supportMifareCards, this.passwordLevel, this.partialApprovalAllowed);
        }

        public ExternalTerminal.Builder communicationDelegate(OpiCommunicationDelegate communicationDelegate) {
            this.communicationDelegate = communicationDelegate;
            return this;
        }

        public ExternalTerminal.Builder compatibilityPort(int compatibilityPort) {
            this.compatibilityPort = compatibilityPort;
            return this;
        }

        public ExternalTerminal.Builder customerEmailAddress(String customerEmailAddress) {
            this.customerEmailAddress = customerEmailAddress;
            return this;
        }

        public ExternalTerminal.Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public ExternalTerminal.Builder languageCode(LanguageCode languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public ExternalTerminal.Builder merchantEmailAddress(String merchantEmailAddress) {
            this.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        public ExternalTerminal.Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public ExternalTerminal.Builder partialApprovalAllowed(boolean partialApprovalAllowed) {
            this.partialApprovalAllowed = partialApprovalAllowed;
            return this;
        }

        public ExternalTerminal.Builder passwordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return this;
        }

        public ExternalTerminal.Builder port(int port) {
            this.port = port;
            return this;
        }

        /**
         * No matching instance setter exists, so this is the only place printerStatus can be
         * chosen.
         */
        public ExternalTerminal.Builder printerStatus(PrinterStatusType printerStatus) {
            this.printerStatus = printerStatus;
            return this;
        }

        public ExternalTerminal.Builder requestTransactionInformation(boolean requestTransactionInformation) {
            this.requestTransactionInformation = requestTransactionInformation;
            return this;
        }

        public ExternalTerminal.Builder shiftNumber(Integer shiftNumber) {
            this.shiftNumber = shiftNumber;
            return this;
        }

        public ExternalTerminal.Builder socketMode(SocketMode socketMode) {
            this.socketMode = socketMode;
            return this;
        }

        public ExternalTerminal.Builder supportMifareCards(boolean supportMifareCards) {
            this.supportMifareCards = supportMifareCards;
            return this;
        }

        public ExternalTerminal.Builder terminalAccessedBy(TerminalAccessedBy terminalAccessedBy) {
            // The flag is set even for null and never cleared, so once this is called the LOCAL
            // default can no longer apply to this builder.
            this.terminalAccessedByValue = terminalAccessedBy;
            this.terminalAccessedBySet = true;
            return this;
        }

        public ExternalTerminal.Builder terminalDisplayText(List<TerminalDisplayText> terminalDisplayText) {
            this.terminalDisplayText = terminalDisplayText;
            return this;
        }

        public ExternalTerminal.Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public ExternalTerminal.Builder terminalType(ExternalTerminal.TerminalType terminalType) {
            // The flag is set even for null and never cleared, so once this is called the ATTENDED
            // default can no longer apply to this builder.
            this.terminalTypeValue = terminalType;
            this.terminalTypeSet = true;
            return this;
        }


        @Override
        public String toString() {
            // Reads the raw fields, so an unset terminalType or terminalAccessedBy prints as null
            // here even though build() would fill in ATTENDED or LOCAL.
            return "ExternalTerminal.Builder(ipAddress=" + this.ipAddress + ", port=" + this.port + ", compatibilityPort=" + this.compatibilityPort + ", mode=" + this.mode + ", socketMode=" + this.socketMode + ", terminalType$value=" + this.terminalTypeValue + ", languageCode=" + this.languageCode + ", shiftNumber=" + this.shiftNumber + ", workstationId=" + this.workstationId + ", terminalId=" + this.terminalId + ", communicationDelegate=" + this.communicationDelegate + ", terminalAccessedBy$value=" + this.terminalAccessedByValue + ", merchantEmailAddress=" + this.merchantEmailAddress + ", customerEmailAddress=" + this.customerEmailAddress + ", printerStatus=" + this.printerStatus + ", terminalDisplayText=" + this.terminalDisplayText + ", requestTransactionInformation=" + this.requestTransactionInformation + ", supportMifareCards=" + this.supportMifareCards + ", passwordLevel=" + this.passwordLevel + ", partialApprovalAllowed=" + this.partialApprovalAllowed + ")";
        }

        public ExternalTerminal.Builder workstationId(String workstationId) {
            this.workstationId = workstationId;
            return this;
        }
    }
}
