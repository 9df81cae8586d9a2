/*
 * Back-end stand-in, office Java API under /javaapi/: large-file uploads (activity.UploadBigFileFactory
 * and uploadfile.UploadManager). filecontroller/createBigfileBatch hands out a batch number
 * ("bigFileBatches" {batchNumber, userId}); filecontroller/uploadBigFile takes one multipart chunk
 * (batchNumber, md5, fileName, fileLength, chunk, chunks, formId, uniqueId, taskName, mediaDuration,
 * submitBean, file). A chunk sent again replaces the one before. When every chunk of a file is in, the
 * file is put together and checked: its length against fileLength, its MD5 against the start of the
 * md5 key (the app sends the file's MD5 followed by the time it queued the task). A good file becomes a
 * "bigFiles" record {fileId, batchNumber, md5, filename, filesize, …, content (Base64)} and the answer
 * carries it as result.fsFileInfo; a bad one is refused ("bigFileRefusals") and its chunks dropped.
 * filecontroller/download/{fileId} hands a kept file out again without a token (e.g. as the
 * file_location of an app package, which ui.applicationcenter.ApplicationDown fetches).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OfficeUploadHandler implements BackendServer.Handler {
    /** The chunks received so far, by batch number and md5 key, then by chunk index. */
    private final Map<String, Map<Integer, byte[]>> pending = new HashMap<>();

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/javaapi/filecontroller/createBigfileBatch", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject batch = new JSONObject();
            batch.put("batchNumber", "B" + store.nextId());
            batch.put("userId", user.getString("userId"));
            store.list("bigFileBatches").add(batch);
            res.json(Sessions.officeReply(200, "", batch.getString("batchNumber")));
        });
        server.route("POST", "/javaapi/filecontroller/uploadBigFile", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            Map<String, byte[]> form = multipart(req);
            String batchNumber = text(form, "batchNumber");
            JSONObject batch = store.find("bigFileBatches", "batchNumber", batchNumber);
            if (batch == null || !user.getString("userId").equals(batch.getString("userId"))) {
                res.json(Sessions.officeReply(500, "上传批次不存在", null));
                return;
            }
            int chunk = Integer.parseInt(text(form, "chunk"));
            int chunks = Integer.parseInt(text(form, "chunks"));
            if (chunk < 0 || chunk >= chunks || form.get("file") == null) {
                res.json(Sessions.officeReply(500, "分片序号错误", null));
                return;
            }
            String key = batchNumber + "/" + text(form, "md5");
            Map<Integer, byte[]> parts;
            synchronized (pending) {
                parts = pending.computeIfAbsent(key, k -> new HashMap<>());
                parts.put(chunk, form.get("file"));
                if (parts.size() < chunks) {
                    res.json(Sessions.officeReply(200, "", progress(0, "分片已接收", null)));
                    return;
                }
                pending.remove(key);
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int i = 0; i < chunks; i++) {
                whole.write(parts.get(i));
            }
            byte[] content = whole.toByteArray();
            String md5 = md5(content);
            if (content.length != Long.parseLong(text(form, "fileLength")) || !text(form, "md5").startsWith(md5)) {
                JSONObject refusal = new JSONObject();
                refusal.put("batchNumber", batchNumber);
                refusal.put("fileName", text(form, "fileName"));
                refusal.put("md5", md5);
                store.list("bigFileRefusals").add(refusal);
                res.json(Sessions.officeReply(500, "文件校验失败，请重新上传", null));
                return;
            }
            res.json(Sessions.officeReply(200, "", progress(1, "上传完成", save(store, user, form, content, md5))));
        });
        server.route("GET", "/javaapi/filecontroller/download/{fileId}", (req, res) -> {
            JSONObject file = store.find("bigFiles", "fileId", req.path("fileId"));
            if (file == null) {
                res.status(404).text("not found");
                return;
            }
            res.bytes(Base64.getDecoder().decode(file.getString("content")), "application/octet-stream");
        });
    }

    /** Keeps the finished file and returns its record as the app reads it (RequestSuccessFileInfo). */
    private static JSONObject save(Store store, JSONObject user, Map<String, byte[]> form, byte[] content, String md5) {
        String name = text(form, "fileName");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject info = new JSONObject();
        info.put("fileId", store.nextId());
        info.put("filename", name);
        info.put("sourceName", name);
        info.put("filesize", content.length);
        info.put("extname", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        info.put("statusFlag", 1);
        info.put("createBy", user.getString("userId"));
        info.put("createTime", now);
        info.put("updateBy", user.getString("userId"));
        info.put("updateTime", now);
        info.put("filePath", "bigfile/" + info.getString("fileId") + "/" + name);
        info.put("groupCorpId", user.getString("groupCorpId"));
        info.put("filePurpose", text(form, "taskName"));
        JSONObject record = (JSONObject) info.clone();
        for (String field : new String[]{"batchNumber", "chunks", "formId", "uniqueId", "mediaDuration", "submitBean"}) {
            record.put(field, text(form, field));
        }
        record.put("md5", md5);
        record.put("content", Base64.getEncoder().encodeToString(content));
        store.list("bigFiles").add(record);
        return info;
    }

    private static JSONObject progress(int state, String message, JSONObject fileInfo) {
        JSONObject result = new JSONObject();
        result.put("state", state);
        result.put("stateMsg", message);
        result.put("fsFileInfo", fileInfo);
        return result;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Request req) {
        String type = String.valueOf(req.header("Content-Type"));
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.bytes();
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            String rest = new String(body, headersStart, next - headersStart, StandardCharsets.ISO_8859_1);
            int blank = rest.indexOf("\r\n\r\n");
            String headers = rest.substring(0, blank);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            int dataStart = headersStart + blank + 4;
            byte[] data = new byte[next - 2 - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            parts.put(name, data);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] content) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    }
}
