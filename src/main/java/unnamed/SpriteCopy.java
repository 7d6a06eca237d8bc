package unnamed;

/**
 * A frame of its own with the numbers of another frame, drawn from the same image.
 */
public class SpriteCopy extends SpriteFrame {
    SpriteCopy(final SpriteFrame frame) {
        // copyTo fills in the frame's numbers. The source position and the image follow.
        frame.copyTo(this);
        this.srcX = frame.srcX;
        this.srcY = frame.srcY;
        this.image = frame.image;
    }
}
