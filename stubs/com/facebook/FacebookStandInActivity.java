/*
 * Stand-in for the Facebook screens the SDK opens for a result (login, game request, share): it
 * answers at once for the signed-in test user and returns the answer as the activity result, which
 * the app passes on to its CallbackManager. answer(request) computes that result, so a test
 * (Robolectric does not run a started activity) can hand it back to the caller itself; a request
 * intent handed back unchanged reads as the same answer.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class FacebookStandInActivity extends Activity {
    /** The signed-in test user and the friends it can send game requests to. */
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test Player";
    public static final String TEST_USER_FIRST_NAME = "Test";
    public static final String TEST_USER_LAST_NAME = "Player";
    public static final String TEST_USER_EMAIL = "test.player@example.com";
    public static final String[] TEST_FRIEND_IDS = {"100000000000002", "100000000000003"};

    /** Request codes the SDK starts its screens with. */
    public static final int REQUEST_LOGIN = 0xFB01;
    public static final int REQUEST_GAME_REQUEST = 0xFB02;
    public static final int REQUEST_SHARE = 0xFB03;

    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RECIPIENTS = "recipients";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, answer(getIntent()));
        finish();
    }

    /** The result intent for a login, game-request or share request made by the stand-in SDK. */
    @NonNull
    public static Intent answer(@NonNull Intent request) {
        Intent data = new Intent();
        String action = request.getAction();
        if (ACTION_LOGIN.equals(action)) {
            data.putExtra(EXTRA_TOKEN, "fbstandin." + TEST_USER_ID + "." + randomDigits(24))
                    .putExtra(EXTRA_USER_ID, TEST_USER_ID)
                    .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS)
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, request.getStringArrayListExtra(EXTRA_PERMISSIONS));
        } else if (ACTION_GAME_REQUEST.equals(action)) {
            data.putExtra(EXTRA_REQUEST_ID, randomDigits(16))
                    .putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList(TEST_FRIEND_IDS)));
        } else if (ACTION_SHARE.equals(action)) {
            data.putExtra(EXTRA_POST_ID, TEST_USER_ID + "_" + randomDigits(16));
        } else {
            data.putExtra(EXTRA_ERROR, "unknown request: " + action);
        }
        return data;
    }

    /** The graph profile of a user the stand-in knows, with the fields asked for (all when null). */
    @Nullable
    static JSONObject profile(@NonNull String userId, @Nullable String fields) {
        if (!TEST_USER_ID.equals(userId)) {
            return null;
        }
        try {
            JSONObject all = new JSONObject()
                    .put("id", TEST_USER_ID)
                    .put("name", TEST_USER_NAME)
                    .put("first_name", TEST_USER_FIRST_NAME)
                    .put("last_name", TEST_USER_LAST_NAME)
                    .put("email", TEST_USER_EMAIL);
            if (fields == null || fields.trim().isEmpty()) {
                return all;
            }
            JSONObject chosen = new JSONObject().put("id", TEST_USER_ID);
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (all.has(name)) {
                    chosen.put(name, all.get(name));
                }
            }
            return chosen;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < count) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
