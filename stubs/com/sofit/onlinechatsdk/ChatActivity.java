// Stand-in for the Verbox (OnlineChatSdk) chat widget SDK: the base activity that hosts the chat view.
package com.sofit.onlinechatsdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;

public abstract class ChatActivity extends AppCompatActivity {
    private ChatView chatView;

    /** The ChatView that registered itself with this activity, else the first one in the content view (or null). */
    public ChatView getChatView() {
        if (chatView == null && getWindow() != null) chatView = find(getWindow().getDecorView());
        return chatView;
    }

    void register(ChatView view) {
        chatView = view;
    }

    static ChatActivity of(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof ChatActivity) return (ChatActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static ChatView find(View view) {
        if (view instanceof ChatView) return (ChatView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ChatView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
