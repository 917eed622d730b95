/*
 * Makes one wall post against the VK API as a chain of calls through VKApiManager, all using the
 * version from the manager's config. For every photo, in order, it asks for an upload server,
 * posts the photo to that URL and saves the upload, collecting a photo<owner>_<id> attachment.
 * wall.post then sends the message with those attachments joined by commas. Every answer goes
 * through parse, so a body that is not JSON becomes a VKApiIllegalResponseException.
 */
package com.dorrobex.vk;

import android.net.Uri;
import android.text.TextUtils;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to a wall: each photo is uploaded to the server that photos.getWallUploadServer gives and
 * saved with photos.saveWallPhoto, then wall.post attaches them. The result is the post id.
 */
public class VKWallPostCommand extends ApiCommand<Integer> {
    private final String message;
    private final List<Uri> photos;
    /**
     * A negative ownerId means a group wall, and its absolute value is sent as group_id to the
     * photo calls. An ownerId of 0 means no owner_id is sent to wall.post.
     */
    private final int ownerId;
    private final boolean friendsOnly;
    private final boolean fromGroup;

    public VKWallPostCommand(String message, List<Uri> photos, int ownerId, boolean friendsOnly, boolean fromGroup) {
        this.message = message;
        this.photos = photos;
        this.ownerId = ownerId;
        this.friendsOnly = friendsOnly;
        this.fromGroup = fromGroup;
    }

    @Override
    protected Integer onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
        String version = manager.getConfig().getVersion();
        List<String> attachments = new ArrayList<>();
        for (Uri photo : photos) {
            VKMethodCall.Builder serverCall = new VKMethodCall.Builder().method("photos.getWallUploadServer").version(version);
            VKMethodCall.Builder saveCall = new VKMethodCall.Builder().method("photos.saveWallPhoto").version(version);
            // For ownerId -7, both photo calls get group_id 7, so the photos are stored for that
            // group.
            if (ownerId < 0) {
                serverCall.args("group_id", -ownerId);
                saveCall.args("group_id", -ownerId);
            }
            // The upload server is fetched inside the loop, so each photo costs three requests:
            // server, upload and save.
            JSONObject server = manager.execute(serverCall.build(), answer -> (JSONObject) parse(answer, "response"));
            JSONObject upload = manager.execute(new VKHttpPostCall.Builder().url(server.optString("upload_url"))
                    .args("photo", photo, "image.jpg").build(), null, answer -> (JSONObject) parse(answer, null));
            // The upload answer is a bare object, which is why it is parsed with a null key. Its
            // server, photo and hash fields are passed to photos.saveWallPhoto as they are.
            saveCall.args("server", upload.optString("server"))
                    .args("photo", upload.optString("photo"))
                    .args("hash", upload.optString("hash"));
            JSONObject saved = manager.execute(saveCall.build(), answer -> ((JSONArray) parse(answer, "response")).optJSONObject(0));
            // A saved owner_id of -7 and id of 1 give the attachment photo-7_1.
            attachments.add("photo" + saved.optInt("owner_id") + "_" + saved.optInt("id"));
        }
        // With no photos, TextUtils.join gives an empty attachments string.
        VKMethodCall.Builder post = new VKMethodCall.Builder().method("wall.post").version(version)
                .args("message", message)
                .args("attachments", TextUtils.join(",", attachments))
                .args("friends_only", friendsOnly ? 1 : 0)
                .args("from_group", fromGroup ? 1 : 0);
        if (ownerId != 0) {
            post.args("owner_id", ownerId);
        }
        // optInt gives 0 if post_id is missing from the response.
        return manager.execute(post.build(), answer -> (JSONObject) parse(answer, "response")).optInt("post_id");
    }

    /** The value of the answer's key, or the whole answer for a null key. */
    private static Object parse(String answer, String key) throws VKApiException {
        try {
            JSONObject json = new JSONObject(answer);
            // A missing key also makes get throw JSONException, so it too becomes
            // VKApiIllegalResponseException.
            return key == null ? json : json.get(key);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }
}
