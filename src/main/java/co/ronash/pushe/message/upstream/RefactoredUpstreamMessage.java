package co.ronash.pushe.message.upstream;

import co.ronash.pushe.util.Pack;

/**
 * An upstream message that carries its data as a pack
 */
public abstract class RefactoredUpstreamMessage extends UpstreamMessage {
    private Pack mData;

    public void setData(Pack data) {
        mData = data;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        if (mData != null)
            pack.putAll(mData);
        return pack;
    }
}
