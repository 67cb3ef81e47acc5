// Stands in for the markup library's writer that MarkupFormatter extends: it receives the tokenizer's chars with their states.
package unnamed;

import java.io.IOException;

public abstract class MarkupWriter {
    public abstract void beginBlock();

    public abstract void endBlock();

    public abstract void finish();

    public abstract void write(char c, int suggestedOffset, MarkupTokenizer.State lastState,
            MarkupTokenizer.State state) throws IOException;
}
