/*
 * Stand-in for VK's API server, which can't be reached here: a small working replacement that keeps
 * everything in memory. photos.getWallUploadServer gives an upload URL on this server, the upload
 * stores the file's bytes, photos.saveWallPhoto saves them as a photo and wall.post stores a post;
 * stats.trackVisitor, which the SDK calls after a login, is answered.
 * Errors are answered as VK answers them: 5 for an access token the server was not given, 100
 * for a missing or invalid parameter, 3 for an unknown method.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the upload path are answered without an access token; every other path looks its
 * access_token up among the tokens registered with addToken, then dispatches on the method name.
 */
public class VkApiServer extends StandInServer {
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Saved photos by attachment name, photo<owner_id>_<id>. */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** Wall posts with their post_id, owner_id, message, attachments, friends_only and from_group. */
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    public VkApiServer() throws IOException {
    }

    /** A token that VK issued at a login, for that user. */
    public void addToken(String accessToken, int userId) {
        tokens.put(accessToken, userId);
    }

    @Override
    synchronized JSONObject answer(String path, Map<String, String> params, byte[] body, String contentType)
            throws JSONException {
        if (path.equals("/upload")) {
            return upload(body, contentType);
        }
        Integer user = tokens.get(String.valueOf(params.get("access_token")));
        if (user == null) {
            return error(5, "User authorization failed: invalid access_token");
        }
        switch (path) {
            case "/method/stats.trackVisitor":
                return response(1);
            case "/method/photos.getWallUploadServer":
                return response(new JSONObject().put("upload_url", url() + "/upload").put("user_id", user));
            case "/method/photos.saveWallPhoto":
                byte[] bytes = uploads.get(String.valueOf(params.get("photo")));
                if (bytes == null || !hash(bytes).equals(params.get("hash")) || !"1".equals(params.get("server"))) {
                    return error(100, "One of the parameters specified was missing or invalid: photo");
                }
                uploads.remove(params.get("photo"));
                int owner = params.containsKey("group_id") ? -Integer.parseInt(params.get("group_id")) : user;
                int id = nextId++;
                photos.put("photo" + owner + "_" + id, bytes);
                // Each saved photo is answered with only id and owner_id, while VK's
                // photos.saveWallPhoto answers full photo objects with further fields such as the
                // date and sizes.
                return response(new JSONArray().put(new JSONObject().put("id", id).put("owner_id", owner)));
            case "/method/wall.post":
                String message = params.getOrDefault("message", "");
                String attachments = params.getOrDefault("attachments", "");
                if (message.isEmpty() && attachments.isEmpty()) {
                    return error(100, "One of the parameters specified was missing or invalid: message is empty");
                }
                for (String attachment : attachments.split(",")) {
                    if (!attachment.isEmpty() && !photos.containsKey(attachment)) {
                        return error(100, "One of the parameters specified was missing or invalid: attachments");
                    }
                }
                int postId = nextId++;
                posts.add(new JSONObject().put("post_id", postId)
                        .put("owner_id", Integer.parseInt(params.getOrDefault("owner_id", String.valueOf(user))))
                        .put("message", message).put("attachments", attachments)
                        .put("friends_only", "1".equals(params.get("friends_only")))
                        .put("from_group", "1".equals(params.get("from_group"))));
                return response(new JSONObject().put("post_id", postId));
            default:
                return error(3, "Unknown method passed");
        }
    }

    /** A multipart upload: keeps the bytes of the field "photo" and answers server, photo and hash. */
    private JSONObject upload(byte[] body, String contentType) throws JSONException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int field = text.indexOf("name=\"photo\"");
        int start = text.indexOf("\r\n\r\n", Math.max(field, 0)) + 4;
        int end = contentType == null || !contentType.contains("boundary=") ? -1
                : text.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), start);
        if (field < 0 || end < 0) {
            return error(100, "One of the parameters specified was missing or invalid: photo is undefined");
        }
        byte[] bytes = Arrays.copyOfRange(body, start, end);
        String photo = "upload" + uploads.size() + "_" + hash(bytes);
        uploads.put(photo, bytes);
        // The server value is always 1 here, and photos.saveWallPhoto accepts only "1", whereas VK
        // hands out varying upload server numbers.
        return new JSONObject().put("server", 1).put("photo", photo).put("hash", hash(bytes));
    }

    private static String hash(byte[] bytes) {
        return Integer.toHexString(Arrays.hashCode(bytes));
    }

    private static JSONObject response(Object response) throws JSONException {
        return new JSONObject().put("response", response);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return error("error_code", code, "error_msg", message);
    }
}
