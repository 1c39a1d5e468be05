// Stand-in for the P2P video SDK's view renderer (glnk.media.AViewRenderer): draws each picture
// into its AView through a matrix the app may scale and move.
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
    private final AView view;
    private final Matrix matrix = new Matrix();

    public AViewRenderer(Context context, AView view) {
        this.view = view;
        view.renderer = this;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    protected void draw() {
        view.postInvalidate();
    }
}
