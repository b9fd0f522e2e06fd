package plugin.tpnlibrarybase;

/**
 * Receives the game activity's permission results, forwarded by the environment.
 */
public interface TPNPermissionListener {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
