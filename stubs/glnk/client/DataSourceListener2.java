// Stand-in for the P2P video SDK's channel listener (glnk.client.DataSourceListener2): the app
// extends it and overrides what it needs; a started GlnkChannel calls it.
package glnk.client;

public class DataSourceListener2 {
    public void onConnecting() {
    }

    public void onConnected(int sid, String sessionIp, int connectionMode) {
    }

    public void onAuthorized(int check) {
    }

    public void onPermision(int permission) {
    }

    public void onModeChanged(int id, String sessionIp, int mode) {
    }

    public void onDisconnected(int reason) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onJsonDataRsp(byte[] jsonData) {
    }

    protected void onPrivateProtocolRsep(byte[] data, int via) {
    }

    protected void onChaneDevPasswd(int pwdId, int res) {
    }
}
