package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of parts, each an animated sprite at a position. A part placed with placeFrame follows
 * the status rule: its status is its animation, and an even animation plays once and then moves
 * on to the next, odd one, which holds. Parts placed with placeSprite keep the status they are
 * given.
 */
public class Board {
    public int capacity;
    public int itemCount;
    public int[] states;
    public AnimatedSprite[] sprites;
    public Drawable[] layers;
    public int[][] positions;
    private boolean[] moving;
    private int originX;
    private int originY;
    private int depth;
    boolean visible = true;
    boolean active = true;
    /**
     * -1 means no backdrop.
     */
    private int backdropTop = -1;
    private int backdropBottom;

    public void reserve(final int n) {
        this.capacity = n;
        this.itemCount = 0;
        this.states = new int[n];
        this.sprites = new AnimatedSprite[n];
        this.layers = new Drawable[n];
        this.positions = new int[n][];
        this.moving = new boolean[n];
    }

    public int getCellCount() {
        return this.capacity;
    }

    public void placeSprite(final int anim, final int img, final int state, final int x, final int y) {
        // reserve(n) must come first; at most n parts can be placed.
        this.put(this.itemCount++, anim, img, state, x, y, false);
    }

    public void placeFrame(final int anim, final int img, final int state, final int x, final int y) {
        this.put(this.itemCount++, anim, img, state, x, y, true);
    }

    /** Swaps the resources of a part placed with placeSprite. */
    public void setPart(final int i, final int anim, final int img, final int state, final int x, final int y) {
        this.put(i, anim, img, state, x, y, false);
    }

    /** Swaps the resources of a part placed with placeFrame. */
    public void setPartFrame(final int i, final int anim, final int img, final int state, final int x, final int y) {
        this.put(i, anim, img, state, x, y, true);
    }

    private void put(final int i, final int anim, final int img, final int state, final int x, final int y, final boolean moves) {
        // The loaders cache by id, so parts with the same ids share one animation set and frame
        // set; each gets its own sprite.
        this.sprites[i] = new AnimatedSprite(Assets.loadAnimations(anim), Assets.loadFrames(img));
        this.layers[i] = this.sprites[i];
        // positions[i] is the sprite's own array, so the sprite's speed moves the part and
        // setPartPos moves the sprite.
        this.positions[i] = this.sprites[i].pos;
        this.moving[i] = moves;
        this.setPartPos(i, x, y);
        // The status becomes the animation, played from frame 0.
        this.setAnim(i, state);
    }

    public void setPartPos(final int i, final int x, final int y) {
        this.positions[i][0] = x;
        this.positions[i][1] = y;
    }

    public int getX(final int i) {
        return this.positions[i][0];
    }

    public int getY(final int i) {
        return this.positions[i][1];
    }

    /** The x of box 0 of the part's frame, from the part's position. */
    public int getOffsetX(final int i) {
        return this.box(i)[0];
    }

    /** The height of box 0 of the part's frame. */
    public int getHeight(final int i) {
        return this.box(i)[3];
    }

    private int[] box(final int i) {
        final int[] box = new int[4];
        // Box 0 only; a frame with no box leaves it all zeros.
        this.sprites[i].getBounds(0, box, 0);
        return box;
    }

    public void setOrigin(final int x, final int y) {
        this.originX = x;
        this.originY = y;
    }

    public void setAnim(final int i, final int anim) {
        this.states[i] = anim;
        this.sprites[i].setAnimation(anim);
    }

    public int getStatus(final int i) {
        return this.states[i];
    }

    /** Box number entry of the part's current frame, in board space, as {x, y, w, h}. */
    public int[] getBounds(final int part, final int entry) {
        final int[] rect = new int[4];
        this.sprites[part].getBounds(0, rect, entry);
        rect[0] += this.positions[part][0];
        rect[1] += this.positions[part][1];
        return rect;
    }

    /** Moves the part so that box 0 of its frame starts at the corner of rect. */
    public void setPartRect(final int i, final int[] rect) {
        final int[] box = this.box(i);
        // Subtracts the box offset: rect x 50 and box x 6 put the part at 44.
        this.setPartPos(i, rect[0] - box[0], rect[1] - box[1]);
    }

    public void step() {
        if (!this.active) {
            return;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            // Every part advances by the scene timer's last frame time.
            this.sprites[i].update(GameEngine.scene.timer.elapsed);
            // getFrame is 0 only right after a cycle of an animation that does not hold: status 4
            // plays once, then 5 takes over.
            if (this.moving[i] && this.states[i] % 2 == 0 && this.sprites[i].getFrame() == 0) {
                this.setAnim(i, this.states[i] + 1);
            }
        }
    }

    public void paint(final Graphics g) {
        if (!this.visible || !this.active) {
            return;
        }
        if (this.backdropTop != -1) {
            g.setColor(this.backdropTop);
            // Two 240 by 160 bands: rows 0 to 159, then 160 to 319.
            g.fillRect(0, 0, 240, 160);
            g.setColor(this.backdropBottom);
            g.fillRect(0, 160, 240, 160);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            // Parts draw at their position plus the board origin, in placing order.
            this.layers[i].draw(g, this.originX + this.positions[i][0], this.originY + this.positions[i][1], 0);
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public void setDepth(final int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return this.depth;
    }

    /** The colours of the upper and lower half of the screen behind the parts. */
    public void setBackdrop(final int top, final int bottom) {
        this.backdropTop = top;
        this.backdropBottom = bottom;
    }

    public void dispose() {
        // reserve(0) drops every part; itemCount and capacity become 0.
        this.reserve(0);
        this.visible = false;
    }

    /** A screen lets go of its layers through release; what it frees is what dispose frees. */
    public void release() {
        this.dispose();
    }
}
