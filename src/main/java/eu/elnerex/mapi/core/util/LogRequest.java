/*
 * A log entry built with the builder. ElkLogger writes its Lombok toString text into the ELK line,
 * and fields left unset show as null.
 */
package eu.elnerex.mapi.core.util;

import lombok.Builder;
import lombok.ToString;

/**
 * One action or transaction log entry.
 */
@Builder
@ToString
public class LogRequest {
    private LogType type;
    private String protocol;
    private String terminal_action_type;
    private LogStatus terminal_action_status;
    private String terminal_action_result;
    private String transaction_type;
    private LogStatus transaction_status;
    private String transaction_result;
}
