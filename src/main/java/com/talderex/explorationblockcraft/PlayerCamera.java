/*
 * Moves a first-person camera through the block world given by setWorld, with gravity, jumping and
 * box collision. The input methods only set mode or flags. tick reads Gdx.graphics.getDeltaTime(),
 * applies vertical motion, then tries a horizontal step for the current mode, then calls update.
 * Every collision check and getBounds write into the same bounds, minCorner and maxCorner fields.
 * setWorld must be called before the first tick, because both checks call world.blockAt.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public class PlayerCamera extends PerspectiveCamera {
    private WorldRenderer world;
    /**
     * This is subtracted from fallSpeed once per walking tick, so it is a change per frame, not
     * per second.
     */
    private final float gravity = 0.005f;
    /**
     * This one box is reused by isCandidateFree, hasClearBelow and getBounds, so whatever a caller
     * holds from getBounds is overwritten by the next tick.
     */
    public BoundingBox bounds = new BoundingBox();
    // 0 = idle, 1 = forward, 2 = backward, 3 = left, 4 = right
    public byte mode = 0;
    /**
     * While this is set, jump does nothing. In walk mode it clears on landing; in fly mode only
     * cancelJump or setWalkMode clear it.
     */
    private boolean jumping = false;
    /**
     * When true, gravity applies each tick. When false (fly mode), the camera moves vertically
     * only while jumping, and then at a constant fallSpeed.
     */
    private boolean walking = true;
    /**
     * Increment of angle in the blocked-move search, so each search makes at most 90 passes, with
     * angle from 0 to 89.
     */
    private final int stepSize = 1;
    /**
     * These scratch vectors are reused every tick, so collision tests allocate nothing per frame.
     */
    private final Vector3 candidatePosition = new Vector3();
    private final Vector3 forwardVector = new Vector3();
    private final Vector3 minCorner = new Vector3();
    private final Vector3 maxCorner = new Vector3();
    private final Vector3 groundProbe = new Vector3();
    /**
     * Units per second, scaled by delta time; at 60 fps a walking step is 3 / 60 = 0.05.
     */
    private float moveSpeed = 3.0f;
    /**
     * Vertical displacement per tick, not per second; positive values move up.
     */
    private float fallSpeed = 0.0f;
    /**
     * Distance of the faces of the box drawn around the viewer; WorldRenderer sets it from its
     * render radius.
     */
    public float viewRadius;
    /**
     * Turn in degrees about Y applied to the box drawn around the viewer.
     */
    public float rotation;

    /**
     * Uses a 67 degree field of view and the current window size. Anything beyond 42 units is
     * clipped, and direction starts turned half a circle about Y.
     */
    public PlayerCamera() {
        super(67.0f,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        near = 0.01f;
        far = 42.0f;
        direction.rotate(Vector3.Y,
                180.0f);
    }

    /**
     * Returns false as soon as block.bounds.intersects(bounds) holds for a non-null, non-passable block among
     * the 3x3x3 cells around the candidate. Returns true otherwise. This overwrites the public
     * bounds field.
     */
    private boolean isCandidateFree() {
        int tileX = (int) candidatePosition.x;
        int tileY = (int) candidatePosition.y;
        int tileZ = (int) candidatePosition.z;
        // The box is 0.5 wide and deep and runs from 1.5 below to 0.15 above the eye; for y = 10
        // it spans 8.5 to 10.15.
        bounds.set(minCorner.set(candidatePosition.x -
                0.25f, candidatePosition.y -
                1.5f, candidatePosition.z -
                0.25f), maxCorner.set(candidatePosition.x +
                0.25f, 0.15f + candidatePosition.y, candidatePosition.z +
                0.25f));
        // Scans the 27 cells within one step on each axis, and the first overlapping solid block
        // ends the search.
        for (int dy = -1; dy < 2; dy++) {
            for (int dz = -1; dz < 2; dz++) {
                for (int dx = -1; dx < 2; dx++) {
                    // At tileY 0 or below, the scan shifts one cell down and covers rows tileY-2
                    // to tileY instead of tileY-1 to tileY+1.
                    if (tileY > 0) {
                        WorldBlock block = world.blockAt(tileX + dx,
                                tileY + dy, tileZ + dz);
                        if ((block != null) && !block.passable) {
                            if (block.bounds.intersects(bounds)) {
                                return false;
                            }
                        }
                    } else {
                        WorldBlock block = world.blockAt(tileX + dx,
                                tileY - 1 + dy, tileZ + dz);
                        if ((block != null) && !block.passable) {
                            if (block.bounds.intersects(bounds)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs the same box test at groundProbe over only the two lower layers (dy -1 and 0). It
     * returns false when a solid block there overlaps, and this check serves both falling and
     * rising.
     */
    private boolean hasClearBelow() {
        int tileX = (int) groundProbe.x;
        int tileY = (int) groundProbe.y;
        int tileZ = (int) groundProbe.z;
        bounds.set(minCorner.set(groundProbe.x -
                0.25f, groundProbe.y -
                1.5f, groundProbe.z -
                0.25f), maxCorner.set(groundProbe.x +
                0.25f, 0.15f + groundProbe.y, groundProbe.z +
                0.25f));
        for (int dy = -1; dy < 1; dy++) {
            for (int dz = -1; dz < 2; dz++) {
                for (int dx = -1; dx < 2; dx++) {
                    if (tileY > 0) {
                        WorldBlock block = world.blockAt(tileX + dx,
                                tileY + dy, tileZ + dz);
                        if ((block != null) && !block.passable) {
                            if (block.bounds.intersects(bounds)) {
                                return false;
                            }
                        }
                    } else {
                        WorldBlock block = world.blockAt(tileX + dx,
                                tileY - 1 + dy, tileZ + dz);
                        if ((block != null) && !block.passable) {
                            if (block.bounds.intersects(bounds)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Required before tick, because both collision scans dereference world.
     */
    public void setWorld(WorldRenderer world) {
        this.world = world;
    }

    public void tick() {
        int angle = 0;
        float dt = Gdx.graphics.getDeltaTime();
        // In walk mode the camera tries to move by the current fallSpeed, then gravity lowers
        // fallSpeed for the next tick. If the probe box hits a block, the move is dropped,
        // fallSpeed resets and any jump ends. On flat ground this repeats each tick: -0.005,
        // blocked, reset to 0.
        if (walking) {
            groundProbe.set(position).add(0, fallSpeed, 0);
            fallSpeed -= gravity;
            if (hasClearBelow()) {
                position.y = groundProbe.y;
            } else {
                fallSpeed = 0.0f;
                jumping = false;
            }
        } else if (jumping) {
            groundProbe.set(position).add(0, fallSpeed, 0);
            if (hasClearBelow()) {
                position.y = groundProbe.y;
            }
        }
        switch (mode) {
            case 1:
                // The step length is moveSpeed × dt, e.g. 3 × 0.016 = 0.048. y is then reset so
                // that looking up or down never changes height.
                candidatePosition.set(position).add(forwardVector.set(direction).scl(moveSpeed * dt));
                candidatePosition.y = position.y;
                if (isCandidateFree()) {
                    position.set(candidatePosition);
                } else {
                    // blocked: try directions turned further and further to either side
                    angle = 0;
                    // Each pass tries +angle before -angle, so at equal turns the positive
                    // rotation about Y wins. There are at most 180 tries, and if all fail the
                    // position stays put.
                    while (angle < 90) {
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, -angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        angle += stepSize;
                    }
                }
                break;
            case 2:
                // Backward has no slide search: a blocked step simply does nothing.
                candidatePosition.set(position).add(forwardVector.set(direction).scl(-dt * moveSpeed));
                candidatePosition.y = position.y;
                if (isCandidateFree()) {
                    position.set(candidatePosition);
                }
                break;
            case 3:
                // Left is direction turned +90 about Y; when blocked, the search runs over 90 ±
                // angle just as forward does around 0.
                candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, 90.0f).scl(moveSpeed * dt));
                candidatePosition.y = position.y;
                if (isCandidateFree()) {
                    position.set(candidatePosition);
                } else {
                    angle = 0;
                    while (angle < 90) {
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, 90.0f + angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, 90.0f - angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        angle += stepSize;
                    }
                }
                break;
            case 4:
                // Right is direction turned -90 about Y.
                candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, -90.0f).scl(moveSpeed * dt));
                candidatePosition.y = position.y;
                if (isCandidateFree()) {
                    position.set(candidatePosition);
                } else {
                    angle = 0;
                    // Counts angle down, so it tests the same 90 pairs around the right direction
                    // as case 3 does around the left, with the signs in reverse order.
                    while (angle > -90) {
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, -90.0f + angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        candidatePosition.set(position).add(forwardVector.set(direction).rotate(Vector3.Y, -90.0f - angle).scl(moveSpeed * dt));
                        candidatePosition.y = position.y;
                        if (isCandidateFree()) {
                            position.set(candidatePosition);
                            break;
                        }
                        angle -= stepSize;
                    }
                }
                break;
        }
        // update rebuilds the view and projection matrices from the moved position and from any
        // lookAround turns since the last tick.
        update();
    }

    public void lookAround(float x, float y) {
        // y turns around an axis built from direction and up with its y part zeroed. x turns
        // around Vector3.Y, negated.
        forwardVector.set(direction).crs(up).y = 0.0f;
        // Both angles are in degrees. position is the pivot, so the camera turns in place and only
        // direction and up change.
        rotateAround(position, forwardVector.nor(), y);
        rotateAround(position, Vector3.Y, -x);

    }

    /**
     * Switching mode zeroes vertical motion and clears jumping, so a jump in progress stops at
     * once.
     */
    public void setWalkMode(boolean walk) {
        walking = walk;
        moveSpeed = walk ? 3.0f : 6.0f;
        fallSpeed = 0.0f;
        jumping = false;
    }

    public void moveBackward() {
        mode = 2;
    }

    /**
     * Unlike the collision box, this box is centered on position and spans y-0.75 to y+0.75. It
     * writes the shared bounds field.
     */
    public BoundingBox getBounds() {
        bounds.set(minCorner.set(position.x - 0.25f, position.y - 0.75f, position.z - 0.25f), maxCorner.set(position.x + 0.25f, position.y + 0.75f, position.z + 0.25f));
        return bounds;
    }

    /**
     * In walk mode, 0.135 less 0.005 per tick gives 27 rising ticks. That reaches a peak of 0.005
     * × (27 + 26 + … + 1) = 1.89 above the start if nothing blocks.
     */
    public void jump() {
        if (!jumping) {
            jumping = true;
            fallSpeed = 0.135f;
        }
    }

    public void moveLeft() {
        mode = 3;
    }

    public void moveRight() {
        mode = 4;
    }

    public void stop() {
        mode = 0;
    }

    /**
     * Only affects fly mode; a walking jump ends only on landing or on setWalkMode.
     */
    public void cancelJump() {
        if (!walking) {
            jumping = false;
        }
    }

    public void moveForward() {
        mode = 1;
    }
}
