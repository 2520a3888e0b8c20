package co.ronash.pushe.topic;

import android.content.Context;

import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.util.Pack;

import java.util.Set;

public class TopicStore {

    private static final String KEYSTORE_KEY = "$#topics";

    private static volatile TopicStore mInstance;

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private TopicStore() {

    }

    public static TopicStore getInstance() {
        if (mInstance == null) {
            synchronized (TopicStore.class) {
                if (mInstance == null)
                    mInstance = new TopicStore();
            }
        }
        return mInstance;
    }

    /**
     * Adds a new topic to current saved topics
     * @param context current application context
     * @param code topic code
     */
    public void addTopic(Context context,String code) {
        modify(context,code,ADD);
    }

    /**
     * Adds a topic to saved topics
     * @param context current application context
     * @param topic topic object
     */
    public void addTopic(Context context,Topic topic) {
        addTopic(context,topic.getCode());
    }

    /**
     * Removes a new topic from saved topics
     * @param context current application context
     * @param code topic code
     */
    public void removeTopic(Context context,String code) {
        modify(context,code,REMOVE);
    }

    /**
     * Removes a topic from saved topics
     * @param context current application context
     * @param topic topic object
     */
    public void removeTopic(Context context, Topic topic) {
        removeTopic(context,topic.getCode());
    }

    /**
     * Find out current subscribed topics
     * @param context current application context
     * @return current subscribed topics
     */
    public Set<String> getTopics(Context context) {
        Pack pack = KeyStore.getInstance(context).getPack(KEYSTORE_KEY,null);
        if (pack == null)
            pack = new Pack();
        return pack.keySet();
    }

    /**
     * Adds or removes a topic depends on type of operation
     * @param context current application context
     * @param code topic code
     * @param op add or remove action
     */
    private void modify(Context context,String code,int op) {
        Pack pack = KeyStore.getInstance(context).getPack(KEYSTORE_KEY,null);
        if (pack == null)
            pack = new Pack();

        if (op == ADD) {
            if (pack.getString(code, null) == null) {
                pack.putString(code, "1");
            }
        }
        if (op == REMOVE) {
            pack.remove(code);
        }

        KeyStore.getInstance(context).putPack(KEYSTORE_KEY,pack);
    }
}
