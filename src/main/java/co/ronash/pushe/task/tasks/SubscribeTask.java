/*
 * Applies the action named in the task data to a topic list through SubscriptionController, and
 * fails when the data or the topic list is missing. Topics that could not be synced are written
 * back into the same pack and the task asks to be rescheduled, so a retry covers only those
 * topics.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.controller.controllers.SubscriptionController;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.util.Pack;

import java.util.List;

public class SubscribeTask implements PusheTask {
    @Override
    public Result runTask(Context context, Pack data) {
        // if data is null then no more work can be done
        if (data == null) {
            Logger.error("Null task passed to SubscribeTask, task execution aborted.");
            return Result.FAIL;
        }

        // Detecting the action to be done by the subscription controller
        String action;
        try {
            // Only a NumberFormatException from reading the action switches to the default action
            // taken from Constants.
            action = data.getString(Constants.getVal(""));
        } catch (NumberFormatException ex) {
            // if no action is defined a default action will be taken
            Logger.warning("No action defined for SubscribeTask");
            action = Constants.getVal("");
        }


        SubscriptionController subscriptionController = new SubscriptionController(context);
        String topicsString = data.getString(Constants.getVal(""), null);
        if (topicsString == null) {
            Logger.error("No topic list given for SubscribeTask, aborting task");
            return Result.FAIL;
        }

        List<Topic> unSyncedTopics = subscriptionController.attemptTopicSubscription(action,
                subscriptionController.topicListFromString(topicsString));

        if (unSyncedTopics.size() == 0) {
            return Result.SUCCESS;
        }

        // For example, three topics with one left unsynced leave just that one topic in the pack
        // for the next run.
        data.putString(Constants.getVal(""),
                subscriptionController.topicListToString(unSyncedTopics));
        return Result.RESCHEDULE;
    }
}
