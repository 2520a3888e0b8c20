/*
 * Carries two topic lists from a downstream pack: topics to subscribe to and topics to unsubscribe
 * from. The nested Factory fills the shared message fields through populateMessage, reads two
 * string list packs, wraps each string in a Topic, and stores both lists on the message.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.List;

public class UpdateSubscriptionsDownstreamMessage extends DownstreamMessage {

    private List<Topic> mSubscribeTo;
    private List<Topic> mUnsubscribeFrom;

    public List<Topic> getSubscribeTo() {
        return mSubscribeTo;
    }

    public void setSubscribeTo(List<Topic> subscribeTo) {
        this.mSubscribeTo = subscribeTo;
    }

    public List<Topic> getUnsubscribeFrom() {
        return mUnsubscribeFrom;
    }

    public void setUnsubscribeFrom(List<Topic> unsubscribeFrom) {
        this.mUnsubscribeFrom = unsubscribeFrom;
    }


    @Override
    public Type getMessageType() {
        return Type.UPDATE_SUBSCRIPTIONS;
    }

    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            UpdateSubscriptionsDownstreamMessage message = new UpdateSubscriptionsDownstreamMessage();
            populateMessage(message, pack);
            // Both list packs are optional and are checked for null below before they are read.
            ListPack subListPack = pack.getListPack(Constants.getVal(""));
            ListPack unsubListPack = pack.getListPack(Constants.getVal(""));
            List<Topic> subTopics = new ArrayList<>();
            List<Topic> unsubTopics = new ArrayList<>();
            // A missing list pack leaves an empty list rather than null, so after
            // Factory.buildMessage both getters return non-null lists.
            if (subListPack != null) {
                // Entries keep their order, and each string becomes one Topic, duplicates
                // included.
                for (int i = 0; i < subListPack.size(); i++)
                    subTopics.add(new Topic(subListPack.getString(i)));
            }

            if (unsubListPack != null) {
                for (int i = 0; i < unsubListPack.size(); i++)
                    unsubTopics.add(new Topic(unsubListPack.getString(i)));
            }
            message.setSubscribeTo(subTopics);
            message.setUnsubscribeFrom(unsubTopics);
            return message;
        }
    }
}
