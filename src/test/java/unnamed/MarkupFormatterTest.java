/*
 * Drives MarkupFormatter the way the tokenizer would, one char at a time with an offset, the
 * previous state and the current state, and captures the text it hands to its sinks. One test
 * checks depth indentation written with tabs. The other checks attribute indentation, and that
 * beginBlock and endBlock bracket what reaches the finish, close and header sinks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import unnamed.MarkupTokenizer.State;

public class MarkupFormatterTest {
    /**
     * Carries the state across feed calls, so the first char of each feed sees the state the
     * previous feed ended in.
     */
    private State last = State.START;
    private final List<String> out = new ArrayList<>();

    /** Writes chars as the tokenizer hands them over: each with its state and the state before. */
    private void feed(MarkupWriter writer, String chars, int offset, State state) throws IOException {
        // Every char of one feed gets the same offset and state.
        for (char c : chars.toCharArray()) {
            writer.write(c, offset, last, state);
            last = state;
        }
    }

    @Test
    public void indentsTagsByDepthWithTabs() throws IOException {
        // With indent 5 and tab width 4, the <b> line gets 10 columns, written as two tabs and two
        // spaces. The </b> line gets 5 columns, written as one tab and one space. The text t stays
        // on the <b> line.
        MarkupFormatter f = MarkupFormatter.builder().setIndentSize(5).setTabSize(4)
                .setFinishSink(sb -> out.add(sb.toString())).build();
        feed(f, "<", 0, State.TAG_LEFT_ANGLE_BRACKET);
        feed(f, "a ", 0, State.IN_TAG_NAME);
        feed(f, "x>", 0, State.IN_ATTRIBUTE_NAME);
        feed(f, "<", 2, State.TAG_LEFT_ANGLE_BRACKET);
        feed(f, "b>", 2, State.IN_TAG_NAME);
        feed(f, "t", 0, State.START);
        feed(f, "<", 2, State.TAG_LEFT_ANGLE_BRACKET);
        feed(f, "/b>", 2, State.END_TAG_SOLIDUS);
        f.finish();
        assertEquals("<a x>\n\t\t  <b>t\n\t </b>", out.get(0));
    }

    @Test
    public void indentsAttributesAndFeedsTheBlockSinks() throws IOException {
        MarkupFormatter f = MarkupFormatter.builder().setAttributeIndent(4)
                .setFinishSink(sb -> out.add(sb.toString())).setCloseSink(sb -> out.add(sb.toString())).build();
        feed(f, "<", 0, State.TAG_LEFT_ANGLE_BRACKET);
        feed(f, "a", 0, State.IN_TAG_NAME);
        // The attribute is fed between beginBlock and endBlock. Two texts are captured: one with
        // the block wrapped in brackets after a leading newline, and one plain, with the attribute
        // on its own line indented four spaces.
        f.beginBlock();
        feed(f, "x", 0, State.IN_ATTRIBUTE_NAME);
        f.endBlock();
        f.finish();
        assertEquals("\n<a[\n    x]", out.get(0));
        assertEquals("<a\n    x", out.get(1));

        // Built with only a header sink. After endBlock, that sink receives the block with the tag
        // at offset 1 indented by two spaces after a newline.
        MarkupFormatter h = new MarkupFormatter((MarkupFormatter.HeaderSink) sb -> out.add(sb.toString()));
        h.beginBlock();
        feed(h, "<", 1, State.TAG_LEFT_ANGLE_BRACKET);
        feed(h, "b", 1, State.IN_TAG_NAME);
        h.endBlock();
        assertEquals("\n  <b", out.get(2));
        try {
            // The builder rejects a negative indent as soon as the setter is called, before build.
            MarkupFormatter.builder().setIndentSize(-1);
            fail("negative indent");
        } catch (IllegalArgumentException expected) {
        }
    }
}
