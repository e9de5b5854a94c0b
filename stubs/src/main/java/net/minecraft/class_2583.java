// Stand-in for Minecraft's Style (class_2583): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonObject;

import java.util.Objects;

/** An immutable text style: colour, bold, underline and the chat click and hover events. */
public final class class_2583 {
    private static final class_2583 HOST_EMPTY = new class_2583(null, null, null, null, null);

    private final class_124 hostColor;
    private final Boolean hostBold;
    private final Boolean hostUnderlined;
    private final class_2558 hostClickEvent;
    private final class_2568 hostHoverEvent;

    private class_2583(class_124 color, Boolean bold, Boolean underlined, class_2558 clickEvent, class_2568 hoverEvent) {
        this.hostColor = color;
        this.hostBold = bold;
        this.hostUnderlined = underlined;
        this.hostClickEvent = clickEvent;
        this.hostHoverEvent = hoverEvent;
    }

    static class_2583 hostEmpty() {
        return HOST_EMPTY;
    }

    public class_2583 method_10949(class_2568 a0) {  // withHoverEvent
        return new class_2583(hostColor, hostBold, hostUnderlined, hostClickEvent, a0);
    }

    public class_2583 method_10958(class_2558 a0) {  // withClickEvent
        return new class_2583(hostColor, hostBold, hostUnderlined, a0, hostHoverEvent);
    }

    // A modifier passed as a colour leaves the colour unchanged.
    public class_2583 method_10977(class_124 a0) {  // withColor
        if (a0 != null && !a0.hostIsColor()) {
            return this;
        }
        return new class_2583(a0, hostBold, hostUnderlined, hostClickEvent, hostHoverEvent);
    }

    public class_2583 method_30938(Boolean a0) {  // withUnderline
        return new class_2583(hostColor, hostBold, a0, hostClickEvent, hostHoverEvent);
    }

    // What MutableText.formatted does with one formatting: a colour replaces the colour, bold
    // turns bold on.
    class_2583 hostWithFormatting(class_124 formatting) {
        if (formatting.hostIsColor()) {
            return method_10977(formatting);
        }
        // Every formatting that is not a colour turns bold on here, so UNDERLINE or ITALIC also
        // gives bold; Minecraft sets the matching flag instead, and RESET gives the empty style.
        return new class_2583(hostColor, Boolean.TRUE, hostUnderlined, hostClickEvent, hostHoverEvent);
    }

    // What clicking the text does, or null; a test clicks a chat button through it.
    public class_2558 hostClickEvent() {
        return hostClickEvent;
    }

    // The style keys of a text's JSON object; the chat events are not stored with items.
    void hostWrite(JsonObject json) {
        if (hostColor != null) {
            json.addProperty("color", hostColor.hostName());
        }
        if (hostBold != null) {
            json.addProperty("bold", hostBold);
        }
        if (hostUnderlined != null) {
            json.addProperty("underlined", hostUnderlined);
        }
    }

    static class_2583 hostRead(JsonObject json) {
        class_124 color = json.has("color") ? class_124.hostByName(json.get("color").getAsString()) : null;
        Boolean bold = json.has("bold") ? json.get("bold").getAsBoolean() : null;
        Boolean underlined = json.has("underlined") ? json.get("underlined").getAsBoolean() : null;
        return new class_2583(color, bold, underlined, null, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof class_2583 style)) {
            return false;
        }
        return hostColor == style.hostColor && Objects.equals(hostBold, style.hostBold)
                && Objects.equals(hostUnderlined, style.hostUnderlined)
                && Objects.equals(hostClickEvent, style.hostClickEvent)
                && Objects.equals(hostHoverEvent, style.hostHoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostColor, hostBold, hostUnderlined, hostClickEvent, hostHoverEvent);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        if (hostColor != null) {
            out.append("color=").append(hostColor.hostName()).append(',');
        }
        if (hostBold != null) {
            out.append("bold=").append(hostBold).append(',');
        }
        if (hostUnderlined != null) {
            out.append("underlined=").append(hostUnderlined).append(',');
        }
        if (hostClickEvent != null) {
            out.append("clickEvent=").append(hostClickEvent).append(',');
        }
        if (hostHoverEvent != null) {
            out.append("hoverEvent=").append(hostHoverEvent).append(',');
        }
        if (out.length() > 1) {
            out.setLength(out.length() - 1);
        }
        return out.append('}').toString();
    }
}
