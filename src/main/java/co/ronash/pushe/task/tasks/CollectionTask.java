package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.collection.CollectionManager;
import co.ronash.pushe.collection.CollectionType;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.options.DefaultOptions;
import co.ronash.pushe.util.Pack;

/**
 * Collects one kind of device data each day, for CollectionManager.startCollection
 */
@DefaultOptions(period = 24 * 60 * 60 * 1000, persisted = true)
public class CollectionTask implements PusheTask {
    public static final String COLLECTION_TYPE = "collection_type";

    @Override
    public Result runTask(Context context, Pack data) {
        CollectionManager.getInstance().collectNow(context,
                CollectionType.valueOf(data.getString(COLLECTION_TYPE)));
        return Result.SUCCESS;
    }
}
