// Stand-in for Minecraft's WalkAnimationState, which cannot be downloaded here.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    // movement is the distance walked this tick (scaled, at most 1)
    public void update(float movement, float multiplier) {
        speed += (movement - speed) * multiplier;
        position += speed;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
