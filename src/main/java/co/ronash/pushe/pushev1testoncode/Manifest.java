/*
 * Exposes one permission-name string constant through a nested permission class.
 */
package co.ronash.pushe.pushev1testoncode;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=""; 
    }
}
