// Stand-in for Brigadier's Message: any text a command error can carry.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
