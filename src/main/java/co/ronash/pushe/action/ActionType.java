package co.ronash.pushe.action;

import co.ronash.pushe.action.actions.AppAction;
import co.ronash.pushe.action.actions.CafeBazaarRateAction;
import co.ronash.pushe.action.actions.DialogAction;
import co.ronash.pushe.action.actions.DismissAction;
import co.ronash.pushe.action.actions.DownloadAndWebviewAction;
import co.ronash.pushe.action.actions.DownloadFileAction;
import co.ronash.pushe.action.actions.IntentAction;

/**
 * Action types, with their codes in an action's pack and their factories
 */
public enum ActionType {
    /**
     * fromCode matches codes exactly, so each code must be unique. A repeated code would hide
     * every later constant that has it.
     */
    APP("app", new AppAction.Factory(), false),
    INTENT("intent", new IntentAction.Factory(), false),
    CAFE_BAZAAR_RATE("cafe_bazaar_rate", new CafeBazaarRateAction.Factory(), false),
    // the dialog shows the notification's title, content, icons and buttons
    DIALOG("dialog", new DialogAction.Factory(), true),
    DISMISS("dismiss", new DismissAction.Factory(), false),
    DOWNLOAD("download", new DownloadFileAction.Factory(), false),
    DOWNLOAD_AND_WEBVIEW("download_and_webview", new DownloadAndWebviewAction.Factory(), false);

    private final String mCode;
    private final ActionFactory mFactory;
    /**
     * Only DIALOG sets this, since its dialog shows the notification's own fields.
     */
    private final boolean mRequiresMessageData;

    ActionType(String code, ActionFactory factory, boolean requiresMessageData) {
        mCode = code;
        mFactory = factory;
        mRequiresMessageData = requiresMessageData;
    }

    public String getCode() {
        return mCode;
    }

    public ActionFactory getFactory() {
        return mFactory;
    }

    /**
     * @return whether the action's pack takes a copy of the notification's data
     */
    public boolean requiresMessageData() {
        return mRequiresMessageData;
    }

    /**
     * @return the type of the code, or null for an unknown code
     */
    public static ActionType fromCode(String code) {
        // A null or unknown code matches no constant, so the result is null rather than an
        // exception.
        for (ActionType type : values())
            if (type.mCode.equals(code))
                return type;
        return null;
    }
}
