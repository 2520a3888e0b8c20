/*
 * Holds one pushed notification and converts it between a Pack and typed fields.
 * Factory.buildMessage reads each value from the incoming Pack and falls back to a default when a
 * value is missing or will not parse. It builds the click Action through createAction and turns
 * the button list into Button objects sorted by descending order. createAction may first copy
 * message-level values into the action's Pack, then hands that Pack to the action type's own
 * factory. toPack goes the other way, writing the fields over the superclass pack, with the action
 * and each button using their own toPack.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Notification fields layered over the welcome and update flags of the parent class. Setters store
 * their argument as given, with no checks, so setButtons keeps the caller's list object.
 */
public class NotificationDownstreamMessage extends NotificationTypesDownstreamMessage {
    private String mTitle;
    private String mContent;
    private String mBigTitle;
    private String mBigContent;
    private String mSummary;
    private Action mAction;
    private List<Button> mButtons;
    /**
     * Parsed from text by the factory; it becomes DEFAULT_PRIORITY (2) when the text is not an
     * integer.
     */
    private int mPriority;
    private String mIconUrl;
    private String mImageUrl;
    private String mBigIconUrl;
    /**
     * The three LED values default to 0, 500 and 1000 when their text does not parse.
     */
    private int mLedColor;
    private int mLedOnTime;
    private int mLedOffTime;
    private boolean mUsePusheIcon;
    private boolean mWakeScreen;
    private String mTicker;
    private Pack mCustomContent;
    private String mJustImageUrl;
    /**
     * The factory sets this to true unless the Pack explicitly holds false.
     */
    private boolean mShowNotification;
    private String mNotifIcon;
    private boolean mPermanentPush;
    private boolean mRetryImgFetch;
    /**
     * The factory stores "" rather than null when no sound value is present.
     */
    private String mSoundUrl;
    private boolean mForcePublish;
    private String mNotifChannelID;

    @Override
    public Type getMessageType() {
        return Type.NOTIFICATION;
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getBigTitle() {
        return mBigTitle;
    }

    public void setBigTitle(String bigTitle) {
        mBigTitle = bigTitle;
    }

    public String getBigContent() {
        return mBigContent;
    }

    public void setBigContent(String bigContent) {
        mBigContent = bigContent;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Returns the stored list itself, not a copy. buildMessage sorts it in place through this
     * getter, so the list must be mutable.
     */
    public List<Button> getButtons() {
        return mButtons;
    }

    public void setButtons(List<Button> buttons) {
        mButtons = buttons;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getBigIconUrl() {
        return mBigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        mBigIconUrl = bigIconUrl;
    }

    public int getLedColor() {
        return mLedColor;
    }

    public void setLedColor(int ledColor) {
        mLedColor = ledColor;
    }

    public int getLedOnTime() {
        return mLedOnTime;
    }

    public void setLedOnTime(int ledOnTime) {
        mLedOnTime = ledOnTime;
    }

    public int getLedOffTime() {
        return mLedOffTime;
    }

    public void setLedOffTime(int ledOffTime) {
        mLedOffTime = ledOffTime;
    }

    public boolean getUsePusheIcon() {
        return mUsePusheIcon;
    }

    public void setUsePusheIcon(boolean usePusheIcon) {
        mUsePusheIcon = usePusheIcon;
    }

    public boolean getWakeScreen() {
        return mWakeScreen;
    }

    public void setWakeScreen(boolean wakeScreen) {
        mWakeScreen = wakeScreen;
    }

    public String getTicker() {
        return mTicker;
    }

    public void setTicker(String ticker) {
        mTicker = ticker;
    }

    public String getSoundUrl() {
        return mSoundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        mSoundUrl = soundUrl;
    }

    public Pack getCustomContent() {
        return mCustomContent;
    }

    public void setCustomContent(Pack customContent) {
        mCustomContent = customContent;
    }

    public boolean getShowNotification() {
        return mShowNotification;
    }

    public void setShowNotification(boolean showNotification) {
        mShowNotification = showNotification;
    }

    public String getJustImageUrl() {
        return mJustImageUrl;
    }

    public void setJustImageUrl(String justImageUrl) {
        mJustImageUrl = justImageUrl;
    }

    public String getNotifIcon() {
        return mNotifIcon;
    }

    public void setNotifIcon(String notifIcon) {
        mNotifIcon = notifIcon;
    }

    public boolean isPermanentPush() {
        return mPermanentPush;
    }

    public void setPermanentPush(boolean permanentPush) {
        mPermanentPush = permanentPush;
    }

    public boolean isForcePublish() {
        return mForcePublish;
    }

    public void setForcePublish(boolean forcePublish) {
        mForcePublish = forcePublish;
    }

    public boolean isRetryImgFetch() {
        return mRetryImgFetch;
    }

    public void setRetryImgFetch(boolean retryImgFetch) {
        mRetryImgFetch = retryImgFetch;
    }

    public String getNotifChannelID() {
        return mNotifChannelID;
    }

    public void setNotifChannelID(String notifChannelID) {
        mNotifChannelID = notifChannelID;
    }

    @Override
    public Pack toPack() {
        // Starts from the parent's Pack so that inherited entries sit alongside the notification
        // entries.
        Pack pack = super.toPack();
        pack.putString(Constants.getVal(""), mTitle);
        pack.putString(Constants.getVal(""), mContent);
        pack.putString(Constants.getVal(""), mBigTitle);
        pack.putString(Constants.getVal(""), mBigContent);
        pack.putString(Constants.getVal(""), mSummary);
        // The action entry is written only when an action exists.
        if (mAction != null)
            pack.putPack(Constants.getVal(""), mAction.toPack());
        // Numbers and booleans are stored as text with String.valueOf, which matches the factory
        // reading them with getString and parsing them. For example, priority 2 becomes "2" and
        // wakeScreen true becomes "true".
        pack.putString(Constants.getVal(""), String.valueOf(mPriority));
        pack.putString(Constants.getVal(""), mIconUrl);
        pack.putString(Constants.getVal(""), mImageUrl);
        pack.putString(Constants.getVal(""), mBigIconUrl);
        pack.putString(Constants.getVal(""), String.valueOf(mLedColor));
        pack.putString(Constants.getVal(""), String.valueOf(mLedOnTime));
        pack.putString(Constants.getVal(""), String.valueOf(mLedOffTime));
        pack.putString(Constants.getVal(""),
                String.valueOf(mUsePusheIcon));
        pack.putString(Constants.getVal(""), String.valueOf(mWakeScreen));
        pack.putString(Constants.getVal(""), mTicker);
        pack.putPack(Constants.getVal(""),
                mCustomContent);
        pack.putString(Constants.getVal(""), String.valueOf(mShowNotification));
        pack.putString(Constants.getVal(""), mJustImageUrl);
        pack.putString(Constants.getVal(""), mNotifChannelID);

        // Buttons are written in the list's current order. After buildMessage this is highest
        // order first. With no button list, the entry is left out entirely.
        if (mButtons != null) {
            ListPack buttonsPack = new ListPack();
            for (Button button : mButtons) {
                buttonsPack.addPack(button.toPack());
            }
            pack.putListPack(Constants.getVal(""), buttonsPack);
        }
        return pack;
    }

    /**
     * Builds a NotificationDownstreamMessage from a received Pack. It supplies the defaults below
     * when a value is absent or does not parse.
     */
    public static class Factory extends DownstreamMessageFactory {

        public static final int DEFAULT_PRIORITY = 2;
        public static final ActionType DEFAULT_ACTION_TYPE = ActionType.APP;
        public static final int DEFAULT_LED_COLOR = 0;
        public static final int DEFAULT_LED_ON_TIME = 500;
        public static final int DEFAULT_LED_OFF_TIME = 1000;

        @Override
        public DownstreamMessage buildMessage(Pack messagePack) {
            NotificationDownstreamMessage message = new NotificationDownstreamMessage();
            // Inherited fields are filled by populateMessage before any notification field is
            // read.
            populateMessage(message, messagePack);
            message.setTitle(messagePack.getString(Constants.getVal(""), null));
            message.setContent(messagePack.getString(Constants.getVal(""), null));
            message.setBigTitle(messagePack.getString(Constants.getVal(""), null));
            message.setBigContent(messagePack.getString(Constants.getVal(""), null));
            message.setSummary(messagePack.getString(Constants.getVal(""), null));
            // A missing or empty big content falls back to the short content. For example, content
            // "Hi" with big content "" gives big content "Hi".
            if (message.getBigContent() == null || message.getBigContent().isEmpty())
                message.setBigContent(message.getContent());
            // Integer.parseInt throws NumberFormatException both for null and for text that is not
            // a decimal integer, such as "high". Either case sets the priority to 2.
            try {
                message.setPriority(Integer.parseInt(messagePack.getString(Constants.getVal("")
                )));
            } catch (NumberFormatException ignored) {
                message.setPriority(DEFAULT_PRIORITY);
            }
            message.setImageUrl(messagePack.getString(Constants.getVal(""), null));
            message.setIconUrl(messagePack.getString(Constants.getVal(""), null));
            message.setBigIconUrl(messagePack.getString(Constants.getVal(""), null));
            // parseBoolean gives true only for "true" in any letter case. The "" default therefore
            // yields false when the value is absent.
            message.setUsePusheIcon(Boolean.parseBoolean(messagePack.getString(Constants.getVal(""), "")));
            // The action is null when the message carries no nested action Pack.
            message.setAction(createAction(messagePack.getPack(Constants.getVal(""), null), messagePack));
            try {
                // The same parse-or-default pattern as priority. A value like "abc" gives LED
                // color 0.
                message.setLedColor(Integer.parseInt(messagePack.getString(Constants.getVal(""))));
            } catch (NumberFormatException ignored) {
                message.setLedColor(DEFAULT_LED_COLOR);
            }

            try {
                // An unparsable on-time gives 500.
                message.setLedOnTime(Integer.parseInt(messagePack.getString(Constants.getVal(""))));
            } catch (NumberFormatException ignored) {
                message.setLedOnTime(DEFAULT_LED_ON_TIME);
            }

            try {
                // An unparsable off-time gives 1000.
                message.setLedOffTime(Integer.parseInt(messagePack.getString(Constants.getVal(""))));
            } catch (NumberFormatException ignored) {
                message.setLedOffTime(DEFAULT_LED_OFF_TIME);
            }
            message.setWakeScreen(Boolean.parseBoolean(messagePack.getString(Constants.getVal(""), "")));
            message.setTicker(messagePack.getString(Constants.getVal(""), null));
            message.setCustomContent(messagePack.getPack(Constants.getVal(""), null));
            // Defaults to true, so the notification is shown unless the flag is explicitly false.
            message.setShowNotification(messagePack.getBool(Constants.getVal(""), true));
            message.setNotifIcon(messagePack.getString(Constants.getVal(""), null));
            // Permanent and force-publish both default to false when their key is missing.
            message.setPermanentPush(messagePack.getBool(Constants.getVal(""), false));
            message.setJustImageUrl(messagePack.getString(Constants.getVal(""), null));
            message.setForcePublish(messagePack.getBool(Constants.getVal(""), false));
            message.setNotifChannelID(messagePack.getString(Constants.getVal(""), null));

            // Buttons are built only when a button list exists. Otherwise mButtons stays null, and
            // toPack skips them.
            ListPack listPack = messagePack.getListPack(Constants.getVal(""), null);
            if (listPack != null) {
                message.setButtons(new NotificationButtonFactory().
                        buildButtonsFromListPack(messagePack, listPack));
                // Buttons with a higher order come first
                Collections.sort(message.getButtons(), new Comparator<Button>() {
                    // Comparing with < and > rather than subtracting avoids int overflow on
                    // extreme orders. Returning -1 when button1 is larger gives descending order,
                    // so orders 1, 3, 2 become 3, 2, 1. Collections.sort is stable, so equal
                    // orders keep their input order.
                    public int compare(Button button1, Button button2) {
                        if (button1.getOrder() > button2.getOrder())
                            return -1;
                        if (button1.getOrder() < button2.getOrder())
                            return 1;
                        return 0;
                    }
                });
            }
            message.setSoundUrl(messagePack.getString(Constants.getVal(""), ""));
            return message;
        }

        /**
         * Returns null when there is no action Pack. An unknown or missing type code falls back to
         * APP. For types that need message data, it writes extra entries into the given
         * actionPack, changing the caller's Pack, before delegating to that type's factory.
         */
        private static Action createAction(Pack actionPack, Pack messagePack) {
            if (actionPack == null)
                return null;

            ActionType actionType = ActionType.fromCode(actionPack.getString(Constants.getVal(""), null));
            if (actionType == null) actionType = DEFAULT_ACTION_TYPE;

            if (actionType.requiresMessageData()) {
                // When both looked-up message values are non-null, eight entries are copied from
                // one set of message keys. Otherwise eight entries are copied from the alternative
                // keys, and their values may be null.
                if (messagePack.getString(Constants.getVal(""))
                        != null && messagePack.getString(Constants.getVal(""))
                        != null) {
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""), messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                } else {
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""), messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                    actionPack.putString(Constants.getVal(""),
                            messagePack.getString(Constants.getVal("")));
                }
                // These three entries default to "", so the action always receives them as
                // non-null text.
                actionPack.putString(Constants.getVal(""),
                        messagePack.getString(Constants.getVal(""), ""));
                actionPack.putString(Constants.getVal(""),
                        messagePack.getString(Constants.getVal(""), ""));
                actionPack.putString(Constants.getVal(""),
                        messagePack.getString(Constants.getVal(""), ""));
                // For a DIALOG action, the button list is read from the first key when present,
                // else from the second key. Buttons whose own action is also DIALOG are removed
                // before the list is attached.
                if (actionType == ActionType.DIALOG) {
                    if (messagePack.getListPack(Constants.getVal("")) != null)
                        actionPack.putListPack(Constants.getVal(""),
                                removeDialogBtnFromBtns(messagePack.getListPack(Constants.getVal(""))));
                    else
                        actionPack.putListPack(Constants.getVal(""),
                                removeDialogBtnFromBtns(messagePack.getListPack(Constants.getVal(""))));
                } else {
                    // Non-dialog types receive the message's button list unchanged, which may be
                    // null.
                    actionPack.putListPack(Constants.getVal(""), messagePack.getListPack(Constants.getVal("")));
                }
            }

            // Each ActionType supplies its own factory, which builds the concrete Action from the
            // Pack as it stands after the copying above.
            return actionType.getFactory().buildAction(actionPack);

        }

        /**
         * Returns null for null input. Otherwise it returns a new ListPack keeping buttons that
         * have no action Pack or whose action type is not DIALOG. For example, buttons with
         * actions APP, DIALOG and none keep the first and third.
         */
        private static ListPack removeDialogBtnFromBtns(ListPack buttons) {
            if (buttons == null)
                return null;
            ListPack result = new ListPack();
            for (int i = 0; i < buttons.size(); i++) {
                Pack button = buttons.getPack(i);
                if (button.getPack(Constants.getVal("")) == null || ActionType.fromCode(button.getPack(Constants.getVal(""))
                        .getString(Constants.getVal(""), null)) !=
                        ActionType.DIALOG) {
                    result.add(button);
                }
            }
            return result;
        }

        public static class NotificationButtonFactory {
            /**
             * Builds buttons in input order, leaving sorting to the caller. Order defaults to 0. A
             * button is kept only if its icon or its text is non-empty, so text "" with no icon is
             * dropped.
             */
            public List<Button> buildButtonsFromListPack(Pack messagePack, ListPack buttonsPack) {
                List<Button> result = new ArrayList<Button>();
                for (int i = 0; i < buttonsPack.size(); i++) {
                    Pack buttonPack = buttonsPack.getPack(i);
                    Button button = new Button();
                    button.setText(buttonPack.getString(Constants.getVal(""
                    )));
                    button.setOrder(buttonPack.getInt(Constants.getVal(""), 0));
                    button.setId(buttonPack.getInt(Constants.getVal(""
                    )));
                    button.setIcon(buttonPack.getString(Constants.getVal(""
                    )));
                    // The whole message Pack is passed along so that button actions get the same
                    // message-level data as the main action.
                    button.setAction(createAction(buttonPack.getPack(Constants.getVal("")), messagePack));
                    if ((button.getIcon() != null && !button.getIcon().isEmpty()) ||
                            (button.getText() != null && !button.getText().isEmpty()))
                        result.add(button);
                }
                return result;
            }

        }
    }

    /**
     * One action button on a notification. toPack writes id, order, text and icon, and writes the
     * action only when one is set.
     */
    public static class Button {
        private Action mAction;
        private String mText;
        /**
         * Larger values sort earlier in the notification's button list.
         */
        private int mOrder;
        private int mId;
        private String mIcon;

        public Action getAction() {
            return mAction;
        }

        public void setAction(Action action) {
            mAction = action;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String icon) {
            mIcon = icon;
        }

        public Pack toPack() {
            Pack pack = new Pack();
            pack.putInt(Constants.getVal(""), mId);
            pack.putInt(Constants.getVal(""), mOrder);
            pack.putString(Constants.getVal(""), mText);
            pack.putString(Constants.getVal(""), mIcon);
            if (mAction != null)
                pack.putPack(Constants.getVal(""), mAction.toPack());
            return pack;
        }
    }
}
