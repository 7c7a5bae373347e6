/*
 * Holds a version and an authorisation reference, both fixed by the constructor; each has two
 * identical accessors, a bare-name one and a get-prefixed one, and toString reads through the
 * bare-name ones.
 */
package eu.elnerex.mapi.core.payment.preAuthorisation;

public class PreAuthReferenceRequest {
    private String version;
    private String authReference;

    public PreAuthReferenceRequest(String version, String authReference) {
        this.version = version;
        this.authReference = authReference;
    }

    @Override
    public String toString() {
        return "PreAuthReferenceRequest(version=" + this.version() + ", authReference=" + this.authReference() + ")";
    }

    public String version() {
        return this.version;
    }

    public String authReference() {
        return this.authReference;
    }

    public String getVersion() {
        return this.version;
    }

    public String getAuthReference() {
        return this.authReference;
    }
}
