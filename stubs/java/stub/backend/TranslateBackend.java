// Stand-in for the translation service of the app's backend. Machine translation is not rebuilt:
// text is translated word by word through an in-memory glossary per target language, and speech
// cannot be turned into text here, so every speech request fails.
package stub.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TranslateBackend {

    /** Per target language (e.g. "en-US"): word -> translated word. */
    public final Map<String, Map<String, String>> glossaries = new ConcurrentHashMap<>();

    public TranslateBackend(BackendServer server) {
        server.translate = this;
        server.register("translate_text", r -> {
            Map<String, String> glossary = glossaries.get(r.getString("to"));
            if (glossary == null) {
                return BackendServer.failure("1", "language not supported");
            }
            StringBuilder out = new StringBuilder();
            for (String word : r.getString("text").split(" ")) {
                out.append(out.length() == 0 ? "" : " ").append(glossary.getOrDefault(word, word));
            }
            return BackendServer.ok().put("translatedData", out.toString());
        });
        server.register("translate_audio", r -> BackendServer.failure("1", "no speech recognition here"));
    }
}
