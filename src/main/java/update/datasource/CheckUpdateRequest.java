/*
 * Builds a check-update body from each item's code and local version plus the stored product
 * version, posts it through HttpClient and parses the JSON answer into a
 * CheckUpdateConfigResponse. Each answered item carries the server's code, type, version, file url
 * and sign, which NetUnzipTask later downloads and verifies. Keys that are missing or JSON null
 * are kept as null rather than given a default. Any exception, whether from building, the network
 * or parsing, is logged with the server URL and becomes an all-null response.
 */
package update.datasource;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.netlib.core.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpClient;

/**
 * Asks the config server at serverUrl which of the codes have news: a JSON POST to
 * {@code <serverUrl>/checkUpdate}. A request that fails answers a response with no error code, so
 * that every code it asked for is failed as not checked.
 */
public final class CheckUpdateRequest {

    private final String serverUrl;
    private final HttpClient httpClient;
    private final DirConfig dirConfig;
    private final Logger logger;

    public CheckUpdateRequest(String serverUrl, HttpClient httpClient, DirConfig dirConfig, Logger logger) {
        this.serverUrl = serverUrl;
        this.httpClient = httpClient;
        this.dirConfig = dirConfig;
        this.logger = logger;
    }

    /**
     * conditionsDimen is sent unchanged. An empty items list still posts, with an empty item_list.
     */
    public CheckUpdateConfigResponse request(List<CheckUpdateConfigItem> items, int conditionsDimen) {
        try {
            JSONArray list = new JSONArray();
            for (CheckUpdateConfigItem item : items) {
                list.put(new JSONObject().put("config_code", item.getConfig_code()).put("version", item.getVersion()));
            }
            JSONObject body = new JSONObject()
                    .put("product_version", dirConfig.getProductVersion())
                    .put("conditions_dimen", conditionsDimen)
                    .put("item_list", list);
            // The whole reply string is parsed as one JSON object; a reply that is not JSON throws
            // and ends in the all-null response below.
            JSONObject answer = new JSONObject(httpClient.postJson(serverUrl + "/checkUpdate", body.toString()));
            // itemList stays null, not empty, when the answer holds no item_list array; an empty
            // array gives an empty list.
            List<UpdateConfigItem> itemList = null;
            JSONArray answerList = answer.optJSONArray("item_list");
            if (answerList != null) {
                itemList = new ArrayList<>();
                for (int i = 0; i < answerList.length(); i++) {
                    JSONObject item = answerList.getJSONObject(i);
                    itemList.add(new UpdateConfigItem(string(item, "config_code"), integer(item, "type"),
                            integer(item, "version"), string(item, "url"), string(item, "sign")));
                }
            }
            // Both codes are null when absent, so for example {"error_code":0} gives the response
            // (0, null, null).
            return new CheckUpdateConfigResponse(integer(answer, "error_code"), integer(answer, "product_max_version"), itemList);
        } catch (Exception e) {
            logger.warn("Request", "check update request to " + serverUrl + " failed", e);
            return new CheckUpdateConfigResponse(null, null, null);
        }
    }

    /**
     * isNull is true for a missing key and for JSON null alike, so either one reads as null.
     */
    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * optInt coerces numeric strings, so "12" reads as 12, while text that is not a number reads
     * as 0.
     */
    private static Integer integer(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }
}
