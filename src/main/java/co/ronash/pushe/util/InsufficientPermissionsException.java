package co.ronash.pushe.util;

public class InsufficientPermissionsException extends Exception {
    public InsufficientPermissionsException(String permissionName){
        super(permissionName);
    }
}
