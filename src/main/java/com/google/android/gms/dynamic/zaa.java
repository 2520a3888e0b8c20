package com.google.android.gms.dynamic;

/**
 * This listener wraps our DeferredLifecycleHelper class and presents
 * it as a public interface (OnDelegateCreatedListener)
 */
final class zaa implements OnDelegateCreatedListener<LifecycleDelegate> {
    final private DeferredLifecycleHelper zari;

    zaa(DeferredLifecycleHelper helper) {
        this.zari = helper;
    }

    @Override
    public final void onDelegateCreated(LifecycleDelegate delegate) {

        // Store the delegate before replaying, so work queued during the replay sees it set
        // instead of being queued again.
        this.zari.zare = delegate;

        for (DeferredLifecycleHelper.zaa pending : this.zari.zarg) {
            pending.zaa(this.zari.zare);
        }
        // Clearing after the loop means each pending action runs exactly once against this
        // delegate.
        this.zari.zarg.clear();
        DeferredLifecycleHelper.access$2500(zari, null);
    }

}
