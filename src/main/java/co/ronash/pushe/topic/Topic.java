package co.ronash.pushe.topic;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public class Topic {
    private String mCode;
    private String mStatus;

    public Topic() {

    }

    public Topic(String code) {
        mCode = code;
    }

    public Topic(String code, String status) {
        mCode = code;
        mStatus = status;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Converts the topic to a pack
     * @return constructed pack
     */
    public Pack toPack() {
        Pack pack = new Pack();

        pack.putString(Constants.getVal(""), mCode);
        pack.putString(Constants.getVal(""), mStatus);
        pack.putString(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));

        return pack;
    }

    /**
     * Reconstructs topic object from the pack
     * @param pack which we want the topic object from it
     * @return reconstructed topic
     */
    public static Topic fromPack(Pack pack) {
        Topic topic = new Topic();

        topic.setCode(pack.getString(Constants.getVal(""), null));
        topic.setStatus(pack.getString(Constants.getVal(""), null));

        return topic;
    }
}
