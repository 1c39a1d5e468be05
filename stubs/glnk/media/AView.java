// Stand-in for the P2P video SDK's video view (glnk.media.AView): a plain view that draws the last
// picture of its AViewRenderer.
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AView extends View {
    AViewRenderer renderer;

    public AView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = renderer == null ? null : renderer.getFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, renderer.getMatrix(), null);
        }
    }
}
