// Stand-in for Minecraft's PlayerEntity (class_1657): plain state, intermediary names only.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;

public class class_1657 extends class_1309 {
    // PlayerInventory slots behind the equipment: 36..39 feet, legs, chest, head; 40 the off hand.
    private static final int hostFeetSlot = 36;
    private static final int hostOffHandSlot = 40;
    // The hotbar slot in hand; the console never switches it.
    private static final int hostSelectedSlot = 0;

    public class_1703 field_7512;  // currentScreenHandler 
    public class_1536 field_7513;  // fishHook 

    private final GameProfile hostProfile;
    private final class_1661 hostInventory;
    private final class_1730 hostEnderChest = new class_1730();
    private final class_1656 hostAbilities = new class_1656();
    private final class_1796 hostCooldowns = new class_1796();
    private final Set<class_8786<?>> hostRecipes = new HashSet<>();
    private int hostSyncId;
    private class_2561 hostScreenTitle;
    private int hostExperienceLevel;
    private float hostExperienceProgress;
    private int hostTotalExperience;
    private int hostLastAttackedTicks;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.hostPlayer, world);
        this.hostProfile = profile;
        hostSetUuid(profile.id());
        this.hostInventory = new class_1661(this);
        hostBase(class_5134.field_23721, 1.0);
        hostBase(class_5134.field_23719, 0.1);
    }

    public int method_7254(Collection<class_8786<?>> a0) {  // unlockRecipes
        int unlocked = 0;
        for (class_8786<?> recipe : a0) {
            if (hostRecipes.add(recipe)) unlocked++;
        }
        return unlocked;
    }
    public void method_7255(int a0) {  // addExperience
        hostExperienceProgress += (float) a0 / hostNextLevelExperience();
        hostTotalExperience = Math.max(0, hostTotalExperience + a0);
        while (hostExperienceProgress < 0.0F) {
            float f = hostExperienceProgress * hostNextLevelExperience();
            if (hostExperienceLevel > 0) {
                hostExperienceLevel--;
                hostExperienceProgress = 1.0F + f / hostNextLevelExperience();
            } else {
                hostExperienceLevel = 0;
                hostExperienceProgress = 0.0F;
            }
        }
        while (hostExperienceProgress >= 1.0F) {
            hostExperienceProgress = (hostExperienceProgress - 1.0F) * hostNextLevelExperience();
            hostExperienceLevel++;
            hostExperienceProgress /= hostNextLevelExperience();
        }
    }
    public float method_7261(float a0) {  // getAttackCooldownProgress
        float perTick = (float) (1.0 / method_45325(class_5134.field_23723) * 20.0);
        return Math.max(0.0F, Math.min(1.0F, (hostLastAttackedTicks + a0) / perTick));
    }
    public boolean method_7270(class_1799 a0) { return hostInventory.method_7394(a0); }  // giveItemStack
    // giveOrDropStack: into the inventory; what does not fit falls at the player's feet
    @Override
    public void method_64399(class_1799 a0) {
        method_7270(a0);
        if (!a0.method_7960()) method_7328(a0, false);
    }
    public class_1730 method_7274() { return hostEnderChest; }  // getEnderChestInventory
    public class_1542 method_7328(class_1799 a0, boolean a1) {  // dropItem
        if (a0.method_7960()) return null;
        return hostDropStack(a0);
    }
    public void method_7346() {  // closeHandledScreen
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
        hostScreenTitle = null;
    }
    public void method_7353(class_2561 a0, boolean a1) { }  // sendMessage: a player on the server side hears nothing; see class_3222
    public class_1796 method_7357() { return hostCooldowns; }  // getItemCooldownManager
    public OptionalInt method_17355(class_3908 a0) {  // openHandledScreen
        if (a0 == null) return OptionalInt.empty();
        if (field_7512 != null) method_7346();
        hostSyncId = hostSyncId % 100 + 1;
        class_1703 handler = a0.hostCreateMenu(hostSyncId, hostInventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        hostScreenTitle = a0.method_5476();
        return OptionalInt.of(hostSyncId);
    }
    public class_1661 method_31548() { return hostInventory; }  // getInventory
    public class_1656 method_31549() { return hostAbilities; }  // getAbilities
    public boolean method_68878() { return hostAbilities.field_7477; }  // isCreative
    public GameProfile method_72498() { return hostProfile; }  // getGameProfile

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(hostProfile.name()); }  // getName

    @Override
    protected float hostEyeHeight() {
        return 1.62F;
    }

    @Override
    public void method_5773() {  // tick
        super.method_5773();
        hostLastAttackedTicks++;
        hostCooldowns.hostTick();
    }

    // Creative and spectator players take only damage that goes through invulnerability.
    @Override
    protected boolean hostIsInvulnerableTo(class_1282 source) {
        return super.hostIsInvulnerableTo(source) || hostAbilities.hostInvulnerable() && !source.hostBypassesInvulnerability();
    }

    // dropInventory: a dead player's items fall to the ground.
    @Override
    protected void hostDrop(class_3218 world, class_1282 source) {
        // Minecraft keeps these items when the keepInventory rule is on and deletes Curse of
        // Vanishing items; this stub drops every stack.
        for (int i = 0; i < hostInventory.method_5439(); i++) {
            class_1799 stack = hostInventory.method_5438(i);
            if (stack.method_7960()) continue;
            hostInventory.method_5447(i, class_1799.field_8037);
            hostDropStack(stack);
        }
    }

    @Override
    protected class_1799 hostGetEquipped(class_1304 slot) {
        return hostInventory.method_5438(hostInventorySlot(slot));
    }

    @Override
    protected void hostSetEquipped(class_1304 slot, class_1799 stack) {
        hostInventory.method_5447(hostInventorySlot(slot), stack == null ? class_1799.field_8037 : stack);
    }

    private static int hostInventorySlot(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> hostSelectedSlot;
            case field_6171 -> hostOffHandSlot;
            case field_6166 -> hostFeetSlot;
            case field_6172 -> hostFeetSlot + 1;
            case field_6174 -> hostFeetSlot + 2;
            case field_6169 -> hostFeetSlot + 3;
        };
    }

    /** The title of the open screen (as the client was told), or null when none is open. */
    public class_2561 hostScreenTitle() {
        return hostScreenTitle;
    }

    // attack: the vanilla melee hit on the target: the attack-damage attribute (with the held
    // weapon's modifiers) plus Sharpness, scaled by the attack cooldown, half as much again for a
    // critical hit (falling, fully charged, not sprinting); the cooldown starts again. True if it hurt.
    public boolean hostAttack(class_1297 target) {
        if (!(method_73183() instanceof class_3218 world) || target == this) return false;
        // Unlike Minecraft's attack, there is no knockback, sweep, fire or other enchantment
        // effect here; only Sharpness adds damage.
        float damage = (float) method_45325(class_5134.field_23721);
        int sharpness = hostLevel(method_6047(), "minecraft:sharpness");
        float bonus = sharpness > 0 ? 0.5F * sharpness + 0.5F : 0.0F;
        float charge = method_7261(0.5F);
        damage *= 0.2F + charge * charge * 0.8F;
        bonus *= charge;
        hostLastAttackedTicks = 0;
        boolean critical = charge > 0.9F && field_6017 > 0.0 && !method_24828() && !method_6101() && !method_5799()
                && !method_6059(class_1294.field_5919) && !method_5765() && target instanceof class_1309 && !hostIsSprinting();
        if (critical) damage *= 1.5F;
        return target.method_64397(world, method_48923().method_48802(this), damage + bonus);
    }

    // Copies what a respawned player keeps from the old one: the ender chest, the abilities, the recipes.
    protected void hostCopyFrom(class_1657 old) {
        // Minecraft also carries over the inventory and experience when keepInventory is on; this
        // stub never copies them.
        for (int i = 0; i < old.hostEnderChest.method_5439(); i++) {
            hostEnderChest.method_5447(i, old.hostEnderChest.method_5438(i));
        }
        hostAbilities.field_7477 = old.hostAbilities.field_7477;
        hostAbilities.field_7479 = old.hostAbilities.field_7479;
        hostRecipes.addAll(old.hostRecipes);
    }

    private int hostNextLevelExperience() {
        if (hostExperienceLevel >= 30) return 112 + (hostExperienceLevel - 30) * 9;
        return hostExperienceLevel >= 15 ? 37 + (hostExperienceLevel - 15) * 5 : 7 + hostExperienceLevel * 2;
    }
}
