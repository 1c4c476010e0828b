/*
 * Keeps a view rectangle over a world and paints a stack of layers through it. viewX and viewY are
 * the world coordinates of the view's top-left corner, which SpriteLayer subtracts from each
 * entity's position. update moves the view according to the mode. Follow mode eases toward a
 * target actor and clamps to minX/minY and the world size. Manual mode adds a fixed step per call
 * and clamps to 0 and the world size. Static mode does nothing. setLayers must be called before
 * updateLayers, paint or reset, and setScene before addSprite.
 */
package app.view;

import app.entity.Actor;
import app.entity.Entity;
import app.menu.GameScene;

import javax.microedition.lcdui.Graphics;

public class Camera {

    private static final byte MODE_STATIC = 0;
    private static final byte MODE_FOLLOW = 1;
    private static final byte MODE_MANUAL = 2;

    private Actor target;
    private byte followMode;
    private byte moveX;
    private byte moveY;

    private short targetOffset;
    private short targetWidth;
    private short targetHeight;

    public int viewX;
    public int viewY;
    private int worldWidth;
    private int worldHeight;

    /**
     * Package-visible so that GameScreen can fill the view before painting.
     */
    short viewWidth;
    short viewHeight;
    public short originX;
    public short originY;
    /**
     * Lower bounds for the view in follow mode and in resetPosition. Manual mode clamps at 0
     * instead.
     */
    private short minX;
    private short minY;

    private SpriteLayer scene;
    protected Layer[] layers;

    public Camera() {
        this.followMode = 0;
    }

    /**
     * Releases and drops every layer. Layers must have been set, and the camera needs new ones
     * before it paints or ticks again.
     */
    public void reset() {
        this.scene = null;
        this.target = null;
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].release();
            this.layers[i] = null;
        }
        this.layers = null;
    }

    public final void setWorldSize(int worldWidth, int worldHeight) {
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;
    }

    public final int getWorldWidth() {
        return this.worldWidth;
    }

    public final void setLayers(Layer[] layers) {
        this.layers = layers;
    }

    public final void setScene(SpriteLayer scene) {
        this.scene = scene;
    }

    public final SpriteLayer getScene() {
        return this.scene;
    }

    /**
     * The arguments are not read: the origin is always 0,0 and the view is always 176 by 220.
     */
    public final void setViewport(int originX, int originY, int width, int height) {
        this.originX = 0;
        this.originY = 0;
        this.viewWidth = 176;
        this.viewHeight = 220;
    }

    /**
     * Both base values are multiplied by 0, so the view starts at 0,0 and is then raised to minX
     * and minY.
     */
    public final void resetPosition(int baseX, int baseY) {
        this.viewX = baseX * 0;
        this.viewY = baseY * 0;
        if (this.viewX < this.minX) {
            this.viewX = this.minX;
        }
        if (this.viewY < this.minY) {
            this.viewY = this.minY;
        }
    }

    public final void stopMoving() {
        this.followMode = MODE_STATIC;
    }

    public final void enableFollow() {
        this.followMode = MODE_FOLLOW;
    }

    /**
     * Of the four offsets only someY is kept, as the vertical distance between the target and the
     * top of the view. The horizontal tracking distances are fixed at 68.
     */
    public final void followTarget(Actor actor, short offsetY, short offsetX, short someX, short someY) {
        this.followMode = MODE_FOLLOW;
        this.target = actor;
        this.targetWidth = 68;
        this.targetHeight = 68;
        this.targetOffset = someY;
    }

    public final void moveBy(byte dx, byte dy) {
        this.followMode = MODE_MANUAL;
        this.moveX = dx;
        this.moveY = dy;
    }

    public final void update() {
        int speed;
        int i = 0, i2 = 0;
        // The horizontal distance kept from the target depends on its kind: 68 for kind 4, 108
        // (176 - 68) for kind 3, and 0 otherwise. Speed doubles when the gap exceeds 20. Example:
        // kind 4, walkSpeed 3, target x 300 and viewX 200. The gap of 32 doubles the speed to 6,
        // so viewX becomes 206. The final step snaps to 232 rather than overshooting.
        if (this.followMode == MODE_FOLLOW) {
            // Horizontal follow speed comes from the target's walkSpeed field.
            speed = this.target.walkSpeed;
            short tw = this.targetWidth;
            short th = this.targetHeight;
            if (this.target.getKind() == 3) {
                i = 176 - tw;
                i2 = 176 - th;
            } else if (this.target.getKind() == 4) {
                i = tw;
                i2 = th;
            }
            if (Math.abs((this.target.getX() - i2) - this.viewX) > 20) {
                speed <<= 1;
            }
            if (this.viewX > this.target.getX() - i) {
                if (this.viewX - speed > this.target.getX() - i) {
                    this.viewX -= speed;
                } else {
                    this.viewX = this.target.getX() - i;
                }
            } else if (this.viewX < this.target.getX() - i2) {
                if (this.viewX + speed < this.target.getX() - i2) {
                    this.viewX += speed;
                } else {
                    this.viewX = this.target.getX() - i2;
                }
            }

            if (this.viewX < this.minX) {
                this.viewX = this.minX;
            } else if (this.viewX + this.viewWidth > this.worldWidth) {
                this.viewX = this.worldWidth - this.viewWidth;
            }

            // The view rises by at most 8 per update but drops at once. With targetOffset 100 and
            // target y 500, viewY 450 becomes 442, while viewY 350 jumps straight to 400.
            if (this.target.getY() - this.viewY < this.targetOffset) {
                if (this.viewY - 8 > this.target.getY() - this.targetOffset) {
                    this.viewY -= 8;
                } else {
                    this.viewY = this.target.getY() - this.targetOffset;
                }
            } else if (this.target.getY() - this.viewY > this.targetOffset) {
                this.viewY = this.target.getY() - this.targetOffset;
            }

            if (this.viewY < this.minY) {
                this.viewY = this.minY;
                return;
            } else if (this.viewY + this.viewHeight > this.worldHeight) {
                this.viewY = this.worldHeight - this.viewHeight;
                return;
            } else {
                return;
            }
        } else if (this.followMode == MODE_MANUAL) {
            // Adds the moveBy step on each update until stopMoving or enableFollow changes the
            // mode.
            this.viewX += this.moveX;
            this.viewY += this.moveY;

            if (this.viewX < 0) {
                this.viewX = 0;
            } else if (this.viewX + this.viewWidth > this.worldWidth) {
                this.viewX = this.worldWidth - this.viewWidth;
            }

            if (this.viewY < 0) {
                this.viewY = 0;
                return;
            } else if (this.viewY + this.viewHeight > this.worldHeight) {
                this.viewY = this.worldHeight - this.viewHeight;
                return;
            } else {
                return;
            }
        }
    }

    public final void updateLayers(int dt) {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].tick(dt);
            
            // Checked after each tick so the loop stops if the layers were cleared, as reset does,
            // during that tick.
            if(this.layers == null) {
                break;
            }
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < this.layers.length; i++) {
            // The clip is reset before each layer because TileLayer narrows it while painting.
            g.setClip(0, 0, this.viewWidth, this.viewHeight);
            this.layers[i].paint(
                g,
                this.originX + GameScene.getInstance().shakeX,
                this.originY + GameScene.getInstance().shakeY,
                this.viewX,  // camera x-position
                this.viewY,  // camera y-position
                this.viewWidth, 
                this.viewHeight
            );
        }
    }

    public final void addSprite(Entity actor) {
        this.scene.addActor(actor);
    }

    /**
     * Returns true when no more scrolling toward step is needed, and never moves viewX except to
     * snap it onto step. Going left with step 50, viewX 40 snaps to 50 and returns true, while
     * viewX 80 stays put and returns false. A view already at 0 going left, or at the right world
     * edge going right, returns true at once.
     */
    public final boolean scrollX(int step, int dir) {
        if (dir == 0) {
            return true;
        } else if (dir < 0) {
            if (this.viewX <= 0) {
                return true;
            }
            if (this.viewX <= step) {
                this.viewX = step;
                return true;
            }
            return false;
        } else if (dir > 0) {
            if (this.viewX >= this.worldWidth - this.viewWidth) {
                return true;
            } else if (this.viewX >= step) {
                this.viewX = step;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same rule as scrollX on the vertical axis, checked against 0 and worldHeight minus
     * viewHeight.
     */
    public final boolean scrollY(int step, int dir) {
        if (dir == 0) {
            return true;
        } else if (dir < 0) {
            if (this.viewY <= 0) {
                return true;
            }
            if (this.viewY <= step) {
                this.viewY = step;
                return true;
            }
            return false;
        } else if (dir > 0) {
            if (this.viewY >= this.worldHeight - this.viewHeight) {
                return true;
            } else if (this.viewY >= step) {
                this.viewY = step;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Jumps straight to the position update eases toward, without minimum or world clamping. It
     * needs a target from followTarget.
     */
    public final void snapToTarget() {
        int kindOffset = 0;
        if (this.target.getKind() == 3) {
            kindOffset = 176 - this.targetHeight;
        } else if (this.target.getKind() == 4) {
            kindOffset = this.targetWidth;
        }
        this.viewX = this.target.getX() - kindOffset;
        this.viewY = this.target.getY() - this.targetOffset;
    }

    public final void setMinimum(short minX, short minY) {
        this.minX = minX;
        this.minY = minY;
    }

    public final short getMinX() {
        return this.minX;
    }
}
