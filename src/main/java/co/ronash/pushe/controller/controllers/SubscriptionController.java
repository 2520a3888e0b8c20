package co.ronash.pushe.controller.controllers;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.UpdateSubscriptionsDownstreamMessage;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.SubscribeTask;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.topic.TopicStore;
import co.ronash.pushe.topic.TopicSubscriber;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionController implements DownstreamApiController {

    public static final String SUBSCRIBE = "";
    public static final String UNSUBSCRIBE = "";

    private Context mContext;

    public SubscriptionController(Context context) {
        mContext = context;
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        UpdateSubscriptionsDownstreamMessage updateSubscriptionsDownstreamMessage = (UpdateSubscriptionsDownstreamMessage) message;

        List<Topic> failedSubscription = attemptTopicSubscription(Constants.getVal(""), updateSubscriptionsDownstreamMessage.getSubscribeTo());
        List<Topic> failedUnsubscription = attemptTopicSubscription(Constants.getVal(""), updateSubscriptionsDownstreamMessage.getUnsubscribeFrom());
        
        if (failedSubscription.size() > 0) {
            Logger.warning("Subscribing topics failed, scheduling task");
            Pack pack = new Pack();
            pack.putString(Constants.getVal(""),
                    String.valueOf(Constants.getVal("")));
            pack.putString(Constants.getVal(""),
                    topicListToString(failedSubscription)
            );
            TaskManager.getInstance(mContext).scheduleTask(SubscribeTask.class, pack);
        }


        if (failedUnsubscription.size() > 0) {
            Logger.warning("Unsubscribing topics failed, scheduling task");
            Pack pack = new Pack();
            pack.putString(Constants.getVal(""),
                    Constants.getVal(""));
            pack.putString(Constants.getVal(""),
                    topicListToString(failedUnsubscription));
            TaskManager.getInstance(mContext).scheduleTask(SubscribeTask.class, pack);
        }
    }

    /**
     * Attempts to subscribe/unsubscribe to all topics in a topic list. If the subscription/unsubscription fails
     * with an IOException, the topic will be added to the return list of this method. These failed topics should
     * be handled with SubscribeTask later.
     *
     * @param op     Operation code, selecting between subscribing and unsubscribing
     * @param topics List of topic objects to attempt subscription on
     * @return Return a list of topics which could not be subscribed or unsubscribed
     */
    public List<Topic> attemptTopicSubscription(final String op, List<Topic> topics) {
        TopicSubscriber topicSubscriber = new TopicSubscriber(mContext);
        List<Topic> failedTopics = new ArrayList<>();
        for (Topic topic : topics) {
            try {
                if (op.equals(Constants.getVal(""))) {
                    Logger.info("Subscribing to topic", new LogData("Topic", topic.getCode()));
                    topicSubscriber.subscribe(topic.getCode());
                    TopicStore.getInstance().addTopic(mContext, topic);
                } else if (op.equals(Constants.getVal(""))) {
                    Logger.info("Unsubscribing from topic", new LogData("Topic", topic.getCode()));
                    topicSubscriber.unsubscribe(topic.getCode());
                    TopicStore.getInstance().removeTopic(mContext, topic);
                }
            } catch (IOException e) {
                Logger.warning("Topic subscription/unsubscription failed - " + e.getLocalizedMessage(), new LogData("Topic", topic.getCode()));
                failedTopics.add(topic);
            } catch (IllegalArgumentException e) {
                Logger.warning("Error subscribing/unsubscribing to topic - " + e.getLocalizedMessage(), new LogData("Error", e.getMessage()));
            }
        }
        return failedTopics;
    }

    /**
     * Joins the codes of a list of topics into a ';' separated string
     *
     * @param topics Topic list
     * @return Joined topic codes
     */
    public String topicListToString(List<Topic> topics) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < topics.size(); i++) {
            if (i != 0)
                result.append(';');
            result.append(topics.get(i).getCode());
        }
        return result.toString();
    }

    /**
     * Converts a string of topic codes to a list of topics.
     *
     * @param topics String of topics
     * @return Topic list
     */
    public List<Topic> topicListFromString(String topics) {
        List<Topic> subscriptions = new ArrayList<>();
        String[] split = topics.split("");
        for (int i = 0; i < split.length; i++) {
            subscriptions.add(new Topic(split[i]));
        }
        return subscriptions;
    }

    /**
     * Giving two topic lists for subscribing and unsubscribing action, and also a listpack to add to,
     * it adds the packs of the subscribe topics which are not in the unsubscribe list.
     *
     * @param subscribe    Topic list for subscription action
     * @param unsubscribe  Topic list for unsubscription action
     * @param topicSubPack ListPack to add to, a new one is created if null
     * @return ListPack containing the packs of the remaining subscribe topics
     */
    private ListPack successfulSubUnsubTopics(List<Topic> subscribe, List<Topic> unsubscribe, ListPack topicSubPack) {
        if (topicSubPack == null)
            topicSubPack = new ListPack();
        for (Topic topic : subscribe) {
            if (!unsubscribe.contains(topic))
                topicSubPack.addPack(topic.toPack());
        }
        return topicSubPack;
    }
}
