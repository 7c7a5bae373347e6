/*
 * Holds the version and security state a terminal reports, created through the builder; the
 * constructor Lombok adds for it is package-private.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Version and security state of the terminal software.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class ElmeVersionInfo {
    private String hostVersion;
    private String productTableVersion;
    private String serialNumber;
    private String skState;
    private String terminalSecurityState;
    private String version;
    /**
     * Primitive booleans are false when the builder leaves them unset.
     */
    private boolean hasMonetaryTransactions;
    private boolean unauthorizedOfflineTransactions;
    /**
     * Boxed, unlike the two booleans above, so a number that is not set stays null rather than
     * zero.
     */
    private Integer keyGenerationNumber;
    private Integer keyVersionNumber;
    private Integer pCIVersion;
    private Integer ramSize;
    private Integer terminalLocks;
    private Integer traceNumber;
    private Integer unauthorizedOfflineTransactionCount;
}
