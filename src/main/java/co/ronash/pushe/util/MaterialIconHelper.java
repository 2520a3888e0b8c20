package co.ronash.pushe.util;

import android.content.Context;

public class MaterialIconHelper {

    public static int getIconResourceByMaterialName(Context context, String icon) {
        if(icon == null)
            return 0;
        String name = "" + icon.replaceAll("[- ]", "_");
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
