/* Back-end stand-in: the in-memory data, seeded from seed.json. Collections are JSON arrays by name. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final JSONObject data;
    private final AtomicLong ids = new AtomicLong(1000);

    public Store(JSONObject data) {
        this.data = data;
    }

    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new Store(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The collection of that name (made empty when the seed has none). */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first item of a collection whose key holds the value (compared as text), else null. */
    public synchronized JSONObject find(String name, String key, Object value) {
        for (Object item : list(name)) {
            JSONObject o = (JSONObject) item;
            if (value != null && String.valueOf(value).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    /** Removes the items of a collection whose key holds the value (compared as text); true if any. */
    public synchronized boolean remove(String name, String key, Object value) {
        return value != null && list(name).removeIf(item -> String.valueOf(value).equals(((JSONObject) item).getString(key)));
    }

    /** A named object (made empty when the seed has none). */
    public synchronized JSONObject object(String name) {
        JSONObject o = data.getJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            data.put(name, o);
        }
        return o;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }
}
