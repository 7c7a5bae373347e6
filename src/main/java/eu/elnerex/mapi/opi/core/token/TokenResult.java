/*
 * A subclass of the core TokenResult built through a self-typed generic builder. builder() returns
 * the concrete TokenResultBuilderImpl, whose self() returns itself so inherited setters chain, and
 * whose build() constructs this subclass from the builder.
 */
package eu.elnerex.mapi.opi.core.token;

@Deprecated
public class TokenResult extends eu.elnerex.mapi.core.api.response.result.TokenResult {

    protected TokenResult(final TokenResultBuilder<?, ?> tokenResultBuilder) {
        super(tokenResultBuilder);
    }

    public static TokenResultBuilder<?, ?> builder() {
        return new TokenResultBuilderImpl();
    }

    public abstract static class TokenResultBuilder<C extends TokenResult, B extends TokenResultBuilder<C, B>> extends eu.elnerex.mapi.core.api.response.result.TokenResult.TokenResultBuilder<C, B> {

        @Override
        public String toString() {
            // Wraps the parent builder's text in this builder's name.
            return "TokenResult.TokenResultBuilder(super=" + super.toString() + ")";
        }
    }

    static final class TokenResultBuilderImpl extends TokenResultBuilder<TokenResult, TokenResultBuilderImpl> {
        private TokenResultBuilderImpl() {
        }

        @Override
        protected TokenResultBuilderImpl self() {
            return this;
        }

        @Override
        public TokenResult build() {
            return new TokenResult(this);
        }
    }
}
