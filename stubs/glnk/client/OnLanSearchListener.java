// Stand-in for the P2P video SDK's LAN search listener (glnk.client.OnLanSearchListener).
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String gid, String addr);

    void onSearched2(String gid, String devName);

    void onSearchFinish();
}
