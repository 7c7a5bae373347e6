package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Why a transaction was declined, as the terminal's diagnosis reports it.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class TransactionDeclineInformation {
    private String module;
    private String hostDeclineReason;
    private String terminalDeclineReason;
}
