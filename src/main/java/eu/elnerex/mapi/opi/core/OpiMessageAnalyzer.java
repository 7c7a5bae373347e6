package eu.elnerex.mapi.opi.core;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message checks used by the OPI NL connections, on top of the shared analyzer. The two added
 * checks read the message text only, so one instance can serve several threads.
 */
public class OpiMessageAnalyzer extends eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer {

    private static final Pattern REQUEST_TYPE = Pattern.compile("RequestType\\s*=\\s*[\"']([^\"']+)[\"']");

    public boolean isAbortRequest(final String opiMessage) {
        return extractRequestType(opiMessage).map("AbortRequest"::equals).orElse(false);
    }

    /**
     * The first RequestType attribute of the message.
     */
    public Optional<String> extractRequestType(final String opiMessage) {
        if (opiMessage == null) {
            return Optional.empty();
        }
        Matcher matcher = REQUEST_TYPE.matcher(opiMessage);
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }
}
