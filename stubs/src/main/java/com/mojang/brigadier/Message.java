// Stand-in for Mojang's brigadier message (Mojang brigadier), which cannot be downloaded here.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
