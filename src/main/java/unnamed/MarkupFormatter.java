package unnamed;

import java.io.IOException;

/**
 * Standard formatter for {@link MarkupWriter}. Note that this class should usually be initialized by
 * a {@link Builder}, but it can be directly initialized as well.
 *
 * @see Builder
 */
public class MarkupFormatter extends MarkupWriter {

    public interface FinishSink {
        public void accept(StringBuilder sb);
    }

    public interface CloseSink {
        public void accept(StringBuilder sb);
    }

    public interface HeaderSink {
        public void accept(StringBuilder sb);
    }

    /**
     * Builder for the {@link MarkupFormatter}.
     */
    public static final class Builder {
        /**
         * Default indent is 2. Attribute indent and tab size default to 0: attribute names stay on
         * the tag line, and no tabs are used.
         */
        public int indentSize = 2;
        public int attributeIndent;
        public int tabSize;
        public CloseSink closeSink;
        public FinishSink finishSink;
        public HeaderSink headerSink;

        public Builder() {
        }

        /**
         * Zero is allowed; negatives throw IllegalArgumentException.
         */
        public static void checkNonNegative(final int value) {
            if (value < 0) throw new IllegalArgumentException();
        }

        /**
         * Set the indent of the attribute. This value will be added to the indent of the starting
         * tag. If this value is positive, then all attribute names will begin with a new line.
         *
         * @param value a non-negative integer representing the offset from the indent of the starting tag.
         * @return a reference to this object.
         */
        public Builder setAttributeIndent(final int value) {
            checkNonNegative(value);
            attributeIndent = value;
            return this;
        }

        /**
         * Set the indent size.
         */
        public Builder setIndentSize(final int value) {
            checkNonNegative(value);
            indentSize = value;
            return this;
        }

        /**
         * Set the tab size. Specify 0 to avoid the use of tabs.
         */
        public Builder setTabSize(final int value) {
            checkNonNegative(value);
            tabSize = value;
            return this;
        }

        /**
         * This method accepts a {@link CloseSink} object that receives, at the end of each block,
         * the output so far with the block enclosed in brackets.
         */
        public Builder setCloseSink(final CloseSink value) {
            closeSink = value;
            return this;
        }

        /**
         * This method accepts a {@link FinishSink} object that will be called at the end of formatting.
         */
        public Builder setFinishSink(final FinishSink value) {
            finishSink = value;
            return this;
        }

        /**
         * This method accepts a {@link HeaderSink} object that receives the text written within each block.
         */
        public Builder setHeaderSink(final HeaderSink value) {
            headerSink = value;
            return this;
        }

        /**
         * Build a formatter with the previously specified properties.
         *
         * @return a formatter.
         */
        public MarkupFormatter build() {
            return new MarkupFormatter(this);
        }
    }

    /**
     * Create a new builder.
     *
     * @return a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public final int indentSize;
    public final int attributeIndent;
    public final int tabSize;
    public final CloseSink closeSink;
    public final FinishSink finishSink;
    public final HeaderSink headerSink;
    public StringBuilder buffer;
    public StringBuilder indentedBuffer;
    public StringBuilder tagBuffer;

    public MarkupFormatter(final Builder builder) {
        indentSize = builder.indentSize;
        attributeIndent = builder.attributeIndent;
        tabSize = builder.tabSize;
        closeSink = builder.closeSink;
        finishSink = builder.finishSink;
        headerSink = builder.headerSink;
    }

    public MarkupFormatter(FinishSink finishSink) {
        this(builder().setFinishSink(finishSink));
    }
    public MarkupFormatter(final HeaderSink headerSink) {
        this(builder().setHeaderSink(headerSink));
    }

    @Override
    public void beginBlock() {
        if (closeSink != null) {
            // The block copy starts with the output so far plus '['. buffer exists only after a
            // write with finishSink set, so closeSink needs both.
            indentedBuffer = new StringBuilder(1024 + buffer.length());
            indentedBuffer.append(buffer);
            indentedBuffer.append('[');
        }
        if (headerSink != null) {
            tagBuffer = new StringBuilder(1024);
        }
    }

    @Override
    public void endBlock() {
        // After the sink gets the copy it is dropped, and write stops appending to it until the
        // next beginBlock.
        if (closeSink != null) {
            indentedBuffer.append(']');
            closeSink.accept(indentedBuffer);
            indentedBuffer = null;
        }
        if (headerSink != null) {
            headerSink.accept(tagBuffer);
            tagBuffer = null;
        }
    }

    /**
     * Finish formatting.
     */
    @Override
    public void finish() {
        if (finishSink == null) {
            return;
        }
        // Strips the newline that the first indented token adds. buffer must hold at least one
        // char, and it is null after finish.
        if (buffer.charAt(0) == '\n') {
            buffer.deleteCharAt(0);
        }
        finishSink.accept(buffer);
        buffer = null;
    }

    /**
     * Example: offset 3 with indentSize 2 gives 6 columns.
     */
    private int indentOf(int offset) {
        return indentSize * offset;
    }

    private int attributeIndentOf(int offset) {
        return indentOf(offset) + attributeIndent;
    }

    /**
     * Example: 10 columns with tabSize 4 gives 2 tabs and 2 spaces; tabSize 0 gives 10 spaces. A
     * negative count appends nothing.
     */
    private void appendIndent(final StringBuilder sb, int spc) {
        if (tabSize <= 0) {
            for (int index = 0; index < spc; ++index) {
                sb.append(' ');
            }
        } else {
            final int nspc = spc % tabSize;
            final int ntab = spc / tabSize;
            for (int index = 0; index < ntab; ++index) {
                sb.append('\t');
            }
            for (int index = 0; index < nspc; ++index) {
                sb.append(' ');
            }
        }
    }

    @Override
    public void write(char c, int suggestedOffset, MarkupTokenizer.State lastState, MarkupTokenizer.State state) throws IOException {
        // New lines and indentation are added only when the tokenizer state changes; chars in the
        // same state are appended as they are.
        boolean changed = lastState != state;
        final StringBuilder local = new StringBuilder(changed ? 16 : 1);
        if (changed) {
            int indent = 0;
            // the suppressed '<' is emitted again before tag names and end-tag solidus
            boolean lt = false;
            switch (state) {
                case IN_ATTRIBUTE_NAME:
                    // Example: offset 2, indentSize 2, attributeIndent 4 gives 8 columns.
                    if (attributeIndent > 0) {
                        indent = attributeIndentOf(suggestedOffset);
                    }
                    break;
                case IN_TAG_NAME:
                    lt = true;
                    indent = indentOf(suggestedOffset);
                    break;
                // Nothing is written for this char in any buffer.
                case TAG_LEFT_ANGLE_BRACKET:
                    return;
                case START:
                    indent = indentOf(suggestedOffset);
                    break;
                case END_TAG_SOLIDUS:
                    lt = true;
                    // Closing tags indent one level less. At offset 0 the indent is negative, so
                    // only the newline and '<' are added.
                    indent = indentOf(suggestedOffset - 1);
                    break;
                default:
                    break;
            }
            // A newline is added only for indented tokens or tag starts, so unindented attributes
            // and text continue the current line.
            if (indent > 0 || lt) {
                local.append('\n');
            }
            appendIndent(local, indent);
            if (lt) {
                local.append('<');
            }
        }
        local.append(c);
        // Every char goes to each active buffer in the same form.
        if (indentedBuffer != null) {
            indentedBuffer.append(local);
        }
        if (finishSink != null) {
            if (buffer == null) {
                buffer = new StringBuilder(1024);
            }
            buffer.append(local);
        }
        if (headerSink != null) {
            // tagBuffer exists only between beginBlock and endBlock, so with headerSink set,
            // writes must fall inside a block.
            tagBuffer.append(local);
        }
    }
}
