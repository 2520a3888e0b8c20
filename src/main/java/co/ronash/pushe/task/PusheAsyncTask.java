/*
 * Base class for tasks that only run code. Subclasses implement run, and runTask ignores its Pack
 * and reports SUCCESS.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.util.Pack;

import java.util.UUID;

public abstract class PusheAsyncTask implements PusheTask {

    private String mId;

    public PusheAsyncTask() {
        super();
        // Each instance gets the first ten characters of a random UUID as its id.
        setId(UUID.randomUUID().toString().substring(0, 10));
    }

    public abstract void run(Context context);

    @Override
    public Result runTask(Context context, Pack data) {
        run(context);
        return Result.SUCCESS;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }
}
