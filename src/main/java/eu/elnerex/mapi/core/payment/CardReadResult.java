/*
 * Carries what a card read produced: the circuit name, expiry, three track strings and hash data.
 * These sit on top of the state inherited from Result, and Lombok generates fluent accessors, a
 * builder and the constructors.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
@NoArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class CardReadResult extends Result {

    private String cardCircuit;
    private String expiryDate;
    private String track1;
    private String track2;
    private String track3;
    private String hashData;

    /**
     * Sets only the inherited state and leaves every card field null.
     */
    public CardReadResult(ResultState state) {
        this.state = state;
    }
}
