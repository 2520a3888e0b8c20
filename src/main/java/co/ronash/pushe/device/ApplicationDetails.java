package co.ronash.pushe.device;

import co.ronash.pushe.util.Pack;

/**
 * An app installed on the device
 */
public class ApplicationDetails {
    private String mPackageName;
    private String mName;
    private String mVersion;

    public ApplicationDetails(String packageName, String name, String version) {
        mPackageName = packageName;
        mName = name;
        mVersion = version;
    }

    /**
     * These keys must match the ones fromPack reads, so that a pack turns back into the same
     * details.
     */
    public Pack toPack() {
        Pack pack = new Pack();
        pack.putString("package_name", mPackageName);
        pack.putString("name", mName);
        pack.putString("version", mVersion);
        return pack;
    }

    public static ApplicationDetails fromPack(Pack pack) {
        return new ApplicationDetails(pack.getString("package_name"), pack.getString("name"),
                pack.getString("version"));
    }
}
