// Stand-in for the P2P video SDK's renderer base (glnk.media.VideoRenderer): shows the decoded
// pictures a player hands it and tells its listener when the picture size changes.
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    private OnVideoSizeChangedListener listener;
    private volatile Bitmap frame;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.listener = listener;
    }

    void render(Bitmap picture) {
        Bitmap last = frame;
        frame = picture;
        if (listener != null && (last == null || last.getWidth() != picture.getWidth() || last.getHeight() != picture.getHeight())) {
            listener.onVideoSizeChanged(this, picture.getWidth(), picture.getHeight());
        }
        draw();
    }

    Bitmap getFrame() {
        return frame;
    }

    protected abstract void draw();
}
