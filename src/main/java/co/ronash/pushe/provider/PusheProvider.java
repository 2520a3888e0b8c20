package co.ronash.pushe.provider;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own file provider, under an authority of its own so that it does not meet a provider
 * of the app: it hands a downloaded file to the package installer
 */
public class PusheProvider extends FileProvider {
}
