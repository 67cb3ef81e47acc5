// Stands in for the markup library's tokenizer; only its states, which MarkupFormatter reads, are used.
package unnamed;

public class MarkupTokenizer {
    public enum State {
        START, TAG_LEFT_ANGLE_BRACKET, IN_TAG_NAME, IN_ATTRIBUTE_NAME, END_TAG_SOLIDUS
    }
}
