/*
 * Builds one request per call from a type, a version and key-value pairs, sends it to
 * ApiUrls.SERVER_URL and returns the service's ApiResult. translateText and translateAudio differ
 * only in the type and the fields they pass.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * Client of the translation service: text from one language to another, and speech (Base64
 * audio) to text. A success's data carries "translatedData".
 */
public class TranslateClient extends BaseApiService {

    public TranslateClient(Context context) {
        super(context);
    }

    public ApiResult translateText(String text, String from, String to, String version) {
        // translate skips the trailing null pair, so text requests carry no format.
        return translate("translate_text", version, "text", text, "from", from, "to", to, null, null);
    }

    public ApiResult translateAudio(String audio, String format, String from, String to, String version) {
        return translate("translate_audio", version, "audio", audio, "from", from, "to", to, "format", format);
    }

    private ApiResult translate(String type, String version, String... fields) {
        try {
            JSONObject request = buildRequest(version, type);
            // fields are read as key, value pairs, so their count must be even; an odd count
            // throws, and the catch turns that into an empty result.
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i] != null) {
                    request.put(fields[i], fields[i + 1]);
                }
            }
            return sendRequest(ApiUrls.SERVER_URL, type, version, request);
        } catch (Exception e) {
            Log.error(e);
            return new ApiResult();
        }
    }
}
