package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.request.TokenPurpose;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A card token and what it was asked for.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class TrackingToken {
    private TokenPurpose tokenPurpose;
    private String token;
}
