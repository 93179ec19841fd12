// Stand-in for the chat vendor's backend (test/run helper, not shipped): the fixed content the
// backend serves (businesses, agents, forms, tasks, banners, offers, bill-payment and recharge
// data), read from data.json next to this file.
package ai.welraro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class StubData {
    static final String RESOURCE = "/ai/welraro/stubserver/data.json";
    static final String SOURCE_FILE = "stubs/server/ai/welraro/stubserver/data.json";

    private final JsonObject root;

    private StubData(JsonObject root) {
        this.root = root;
    }

    /**
     * Reads the file named by the system property stubserver.data, else data.json from the
     * classpath, else the copy in the source tree relative to the working directory.
     */
    static StubData load() throws IOException {
        String file = System.getProperty("stubserver.data");
        if (file == null) {
            InputStream in = StubData.class.getResourceAsStream(RESOURCE);
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new StubData(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            file = SOURCE_FILE;
        }
        Path path = Paths.get(file);
        if (!Files.exists(path)) {
            throw new IOException("stand-in data file not found: " + path.toAbsolutePath());
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new StubData(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    JsonArray array(String name) {
        JsonElement element = root.get(name);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }

    JsonObject object(String name) {
        JsonElement element = root.get(name);
        return element == null ? new JsonObject() : element.getAsJsonObject();
    }

    JsonObject businessById(int id) {
        for (JsonElement element : array("businesses")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject businessByViaName(String viaName) {
        for (JsonElement element : array("businesses")) {
            if (element.getAsJsonObject().get("via_name").getAsString().equals(viaName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The agent the business shows: its first online agent, else its first agent; null when the
     * business has none.
     */
    JsonObject agentFor(int businessId) {
        JsonObject first = null;
        for (JsonElement element : array("agents")) {
            JsonObject agent = element.getAsJsonObject();
            if (agent.get("business_id").getAsInt() != businessId) {
                continue;
            }
            if (agent.get("online").getAsBoolean()) {
                return agent;
            }
            if (first == null) {
                first = agent;
            }
        }
        return first;
    }
}
