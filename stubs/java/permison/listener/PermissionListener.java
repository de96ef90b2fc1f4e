// Stand-in for the permison library's listener: told whether the asked permissions were all granted.
package permison.listener;

public interface PermissionListener {
    void havePermission();

    void requestPermissionFail();
}
