// Stand-in for the Verbox (OnlineChatSdk) chat widget SDK's web chat view: a plain TextView that
// records what it was given (chat id, domain, client id, client info) and shows it as its text.
package com.sofit.onlinechatsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChatView extends TextView {
    private String chatId;
    private String domain;
    private String clientId;
    private String clientInfo;
    private boolean loaded;
    private boolean finished;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ChatActivity activity = ChatActivity.of(context);
        if (activity != null) activity.register(this);
    }

    /** The chat widget id (an overload next to View.setId(int)). */
    public ChatView setId(String id) {
        chatId = id;
        return this;
    }

    public ChatView setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public ChatView setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    /** Stands for loading the chat page: marks loaded and shows what was given. */
    public void load() {
        loaded = true;
        setText("chat " + chatId + "@" + domain + " client " + clientId);
    }

    /** Stands for the page's setClientInfo script call: keeps the info and appends it to the text. */
    public void callJsSetClientInfo(String json) {
        clientInfo = json;
        append("\n" + json);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getChatId() {
        return chatId;
    }

    public String getDomain() {
        return domain;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFinished() {
        return finished;
    }
}
