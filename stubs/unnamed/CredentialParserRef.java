/* Stand-in for the holder of the credential parser. */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CredentialParserRef {
    public final Function1 parser;

    public CredentialParserRef(Function1 parser) {
        this.parser = parser;
    }
}
