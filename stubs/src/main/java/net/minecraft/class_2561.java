// Stand-in for Minecraft's Text (class_2561): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;

public interface class_2561 extends com.mojang.brigadier.Message {
    static class_5250 method_43470(String a0) { return new class_5250(a0); }  // literal
    static class_5250 method_43473() { return new class_5250(""); }  // empty

    // The text's JSON form, as item components store it: a plain string or an object with
    // "text", the style keys and "extra".
    JsonElement hostToJson();

    static class_5250 hostFromJson(JsonElement json) {
        return class_5250.hostRead(json);
    }
}
