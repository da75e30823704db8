// Stand-in for Minecraft's SoundSource, which cannot be downloaded here.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, PLAYERS;
}
