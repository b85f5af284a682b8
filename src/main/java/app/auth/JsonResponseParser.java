package app.auth;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import error.ApiError;
import error.NativeError;
import error.ServerError;

import tordelor.site.TordelorSite;

import logging.Log2;

/**
 * Fields keep the values from the last parse and are volatile so other threads see them.
 */
public final class JsonResponseParser {
    public volatile ApiError error = null;
    public volatile String stateHash = "";
    public volatile String deployHash = "";
    public volatile String navigationMenuHash = "";
    public volatile String userMenuHash = "";
    public volatile String siteConfigHash = "";
    public volatile String unreadMessageCount = "";

    public interface ResponseListener {

    }

    /**
     * Returns true only if no error is recorded once parsing ends. Null input returns false and
     * leaves every field unchanged.
     */
    public final boolean parseResponse(String str, ResponseListener obj) {
        if (str != null) {
            try {
                JsonFactory jsonFactory = new JsonFactory();
                jsonFactory.setCodec(new ObjectMapper(jsonFactory));
                JsonParser jsonParser = jsonFactory.createParser(str);
                // A top-level value that is not an object is skipped without changing any field.
                if (jsonParser.nextValue() == JsonToken.START_OBJECT) {
                    JsonNode jsonResponse = (JsonNode) jsonParser.readValueAsTree();
                    JsonNode jsonError = jsonResponse.get("error");
                    // Only an object-valued "error" is recorded; a string or number there is
                    // ignored.
                    if (jsonError != null && !jsonError.isNull() && jsonError.isObject()) {
                        this.error = toError(jsonError);
                    }

                    JsonNode jsonResponseObject = jsonResponse.get("response");
                    // The response is handed on even when an error was recorded. The listener is
                    // cast to MenuParser, and a failed cast ends up in the catch below.
                    if (jsonResponseObject != null && !jsonResponseObject.isNull() && jsonResponseObject.isObject()) {
                        ((MenuParser) obj).parseResponse(jsonResponseObject);
                    }

                    // Hashes are stored and pushed to TordelorSite only when there is no error. Each
                    // key is optional, and a missing or null key keeps the old value.
                    if (this.error == null) {
                        JsonNode jsonNode = jsonResponse.get("stateHash");
                        if (jsonNode != null && !jsonNode.isNull()) {
                            this.stateHash = jsonNode.asText();
                            TordelorSite.setStateHash(this.stateHash);
                        }

                        JsonNode jsonNode2 = jsonResponse.get("deployHash");
                        if (jsonNode2 != null && !jsonNode2.isNull()) {
                            this.deployHash = jsonNode2.asText();
                            TordelorSite.setDeployHash(this.deployHash);
                        }

                        JsonNode jsonNode3 = jsonResponse.get("navigationMenuAPIHash");
                        if (jsonNode3 != null && !jsonNode3.isNull()) {
                            this.navigationMenuHash = jsonNode3.asText();
                            TordelorSite.setNavigationMenuHash(this.navigationMenuHash);
                        }

                        JsonNode jsonNode4 = jsonResponse.get("userMenuAPIHash");
                        if (jsonNode4 != null && !jsonNode4.isNull()) {
                            this.userMenuHash = jsonNode4.asText();
                            TordelorSite.setUserMenuHash(this.userMenuHash);
                        }

                        JsonNode jsonNode5 = jsonResponse.get("siteConfigAPIHash");
                        if (jsonNode5 != null && !jsonNode5.isNull()) {
                            this.siteConfigHash = jsonNode5.asText();
                            TordelorSite.setSiteConfigHash(this.siteConfigHash);
                        }

                        JsonNode jsonNode6 = jsonResponse.get("unreadMessageCount");
                        if (jsonNode6 != null && !jsonNode6.isNull()) {
                            this.unreadMessageCount = jsonNode6.asText();
                            TordelorSite.setUnreadMessageCount(this.unreadMessageCount);
                        }
                    }
                }

                return this.error == null;
            } catch (Exception ex) {
                this.error = NativeError.fromException(ex);
                Log2.debug("Error in parseResponseJSON: " + ex.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Missing or null fields default to code 0 and empty strings. asInt(0) also gives 0 for
     * non-numeric text.
     */
    public final ApiError toError(JsonNode jsonNode) {
        int code = 0;
        String title = "";
        String message = "";

        JsonNode jsonNode2 = jsonNode.get("code");
        if (jsonNode2 != null && !jsonNode2.isNull()) {
            code = jsonNode2.asInt(0);
        }

        JsonNode jsonNode3 = jsonNode.get("title");
        if (jsonNode3 != null && !jsonNode3.isNull()) {
            title = jsonNode3.asText();
        }

        JsonNode jsonNode4 = jsonNode.get("message");
        if (jsonNode4 != null && !jsonNode4.isNull()) {
            message = jsonNode4.asText();
        }

        JsonNode jsonNode5 = jsonNode.get("data");
        if (jsonNode5 != null && !jsonNode5.isNull()) {
            jsonNode5.asText();
        }

        return new ServerError(code, title, message);
    }
}
