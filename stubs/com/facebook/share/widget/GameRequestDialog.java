package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog (see FacebookDialogBase): it shows the
 * request with a field (id android.R.id.edit) where the user names the friends to ask, their ids
 * separated by commas; "Send" sends the request to them and answers its id and the recipients.
 * Sending to nobody sends nothing and counts as a cancel.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    static final int REQUEST_CODE = 0xface + 2;
    private static int requestsSent;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    @Override
    protected String describe(GameRequestContent content) {
        return "Send \"" + content.getTitle() + "\" to your friends?\n" + content.getMessage();
    }

    @Override
    protected String action() {
        return "Send";
    }

    @Override
    protected View input() {
        EditText friends = new EditText(activity);
        friends.setId(android.R.id.edit);
        friends.setSingleLine();
        friends.setHint("Friends' ids, separated by commas");
        return friends;
    }

    @Override
    protected Intent answer(GameRequestContent content, View input) {
        ArrayList<String> to = new ArrayList<String>();
        for (String id : ((EditText) input).getText().toString().split(",")) {
            if (!id.trim().isEmpty()) {
                to.add(id.trim());
            }
        }
        synchronized (GameRequestDialog.class) {
            return to.isEmpty() ? null
                    : new Intent().putExtra("request_id", String.valueOf(++requestsSent)).putStringArrayListExtra("to", to);
        }
    }

    @Override
    protected Result result(Intent answer) {
        return new Result(answer.getStringExtra("request_id"), answer.getStringArrayListExtra("to"));
    }

    /** A sent request: its id and the ids of the friends it went to. */
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
