package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * The totals of a reconciliation, one per card circuit.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ReconciliationResponse {
    private List<ReconciliationCardCircuitTotal> totals;
}
