// Stand-in for Minecraft's TradeOffer (class_1914): plain state, intermediary names only.
package net.minecraft;

/**
 * A villager trade: how often it was used and how often it may be used before it locks.
 */
public class class_1914 {
    private int field_9147;  // uses 
    private final int hostMaxUses;

    public class_1914(int maxUses) {
        this.hostMaxUses = maxUses;
    }

    public void method_8244() { field_9147++; }  // use

    public boolean method_8255() { return field_9147 >= hostMaxUses; }  // isDisabled
}
