// Stand-in for Minecraft's LivingEntity (class_1309): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    public long field_6226;  // lastDamageTime 
    public int field_6235;  // hurtTime 
    public float field_6253;  // lastDamageTaken 
    public int field_6254;  // maxHurtTime 

    private static final int hostMaxUseTime = 72000;
    private static final class_1304[] hostArmorSlots = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};

    private float hostHealth;
    private float hostAbsorption;
    private boolean hostDead;
    private final Map<class_6880<class_1291>, class_1293> hostEffects = new LinkedHashMap<>();
    private final Map<class_6880<class_1320>, class_1324> hostAttributes = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> hostEquipment = new EnumMap<>(class_1304.class);
    private final Set<class_2960> hostEquipmentModifierIds = new HashSet<>();
    private class_1268 hostActiveHand;
    private class_1799 hostActiveItem = class_1799.field_8037;
    private int hostItemUseTimeLeft;
    private int hostDeathTime;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.hostHealth = (float) class_5134.field_23716.comp_349().hostDefault();
    }

    public void method_5673(class_1304 a0, class_1799 a1) { hostSetEquipped(a0, a1); }  // equipStack
    public class_1324 method_5996(class_6880<class_1320> a0) {  // getAttributeInstance
        // Equipment modifiers are rebuilt on every attribute lookup here, whereas Minecraft
        // applies them during the tick, once it notices that the equipment changed.
        hostRefreshEquipmentModifiers();
        // An attribute the entity lacks gets a new instance on demand, so this stub never returns
        // null, while Minecraft returns null for attributes outside the entity type's defaults.
        return hostAttributes.computeIfAbsent(a0, class_1324::new);
    }
    public class_1799 method_5998(class_1268 a0) {  // getStackInHand
        return method_6118(a0 == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }
    public boolean method_6012() {  // clearStatusEffects
        if (hostEffects.isEmpty()) return false;
        for (class_1293 effect : new ArrayList<>(hostEffects.values())) method_6016(effect.method_5579());
        return true;
    }
    public boolean method_6016(class_6880<class_1291> a0) {  // removeStatusEffect
        class_1293 removed = hostEffects.remove(a0);
        if (removed == null) return false;
        hostOnEffectRemoved(removed);
        return true;
    }
    public void method_6021() {  // clearActiveItem
        hostActiveHand = null;
        hostActiveItem = class_1799.field_8037;
        hostItemUseTimeLeft = 0;
    }
    public void method_6025(float a0) {  // heal
        if (hostHealth > 0.0F) method_6033(hostHealth + a0);
    }
    public Collection<class_1293> method_6026() { return hostEffects.values(); }  // getStatusEffects
    public class_1799 method_6030() { return hostActiveItem; }  // getActiveItem
    public float method_6032() { return hostHealth; }  // getHealth
    public void method_6033(float a0) { hostHealth = Math.max(0.0F, Math.min(method_6063(), a0)); }  // setHealth
    public boolean method_6039() {  // isBlocking
        if (!method_6115() || hostActiveItem.method_7960()) return false;
        class_10707 blocks = hostActiveItem.method_58694(class_9334.field_56396);
        return blocks != null && method_6048() >= (int) (blocks.comp_3586() * 20.0F);
    }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }  // getMainHandStack
    public int method_6048() { return method_6115() ? hostMaxUseTime - hostItemUseTimeLeft : 0; }  // getItemUseTime
    public boolean method_6059(class_6880<class_1291> a0) { return hostEffects.containsKey(a0); }  // hasStatusEffect
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }  // getMaxHealth
    public float method_6067() { return hostAbsorption; }  // getAbsorptionAmount
    public void method_6073(float a0) {  // setAbsorptionAmount
        hostAbsorption = Math.max(0.0F, Math.min(hostMaxAbsorption(), a0));
    }
    public void method_6075() { method_6021(); }  // stopUsingItem
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }  // getOffHandStack
    public boolean method_6092(class_1293 a0) {  // addStatusEffect
        class_1293 existing = hostEffects.get(a0.method_5579());
        if (existing == null) {
            // The entity keeps a copy, so later changes to the caller's instance do not reach it,
            // while Minecraft stores the given instance; no effect is refused here, where
            // Minecraft first checks whether the entity can have it.
            class_1293 added = new class_1293(a0.method_5579(), a0.method_5584(), a0.method_5578(), a0.method_5591(), a0.method_5581(), a0.method_5592());
            hostEffects.put(added.method_5579(), added);
            hostOnEffectApplied(added);
            return true;
        }
        if (!existing.hostUpgrade(a0)) return false;
        hostOnEffectApplied(existing);
        return true;
    }
    public int method_6096() { return (int) Math.floor(method_45325(class_5134.hostArmor)); }  // getArmor
    public boolean method_6101() {  // isClimbing
        // Climbing is judged by the end of the block's id rather than by Minecraft's climbable
        // block tag, so an open trapdoor above a ladder does not count in this stub.
        String block = String.valueOf(class_7923.field_41175.method_10221(method_73183().method_8320(method_24515()).method_26204()));
        return block.endsWith("ladder") || block.endsWith("vine") || block.endsWith("vines") || block.endsWith("scaffolding");
    }
    public boolean method_6109() { return false; }  // isBaby
    public class_1293 method_6112(class_6880<class_1291> a0) { return hostEffects.get(a0); }  // getStatusEffect
    public boolean method_6115() { return hostActiveHand != null; }  // isUsingItem
    public class_1799 method_6118(class_1304 a0) { return hostGetEquipped(a0); }  // getEquippedStack
    public void method_6122(class_1268 a0, class_1799 a1) {  // setStackInHand
        method_5673(a0 == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, a1);
    }
    public boolean method_6128() { return false; }  // isGliding: this host has no elytra flight
    public double method_45325(class_6880<class_1320> a0) { return method_5996(a0).hostValue(); }  // getAttributeValue
    public void method_64399(class_1799 a0) {  // giveOrDropStack
        if (!a0.method_7960()) hostDropStack(a0);
    }
    public void method_66281() { }  // stopGliding: never gliding here, see method_6128

    // setCurrentHand: starts using the item in the hand (a shield is raised, a bow drawn); the console's "use".
    public void method_6019(class_1268 a0) {
        class_1799 stack = method_5998(a0);
        if (stack.method_7960() || method_6115()) return;
        hostActiveHand = a0;
        hostActiveItem = stack;
        // Every item is used for a fixed 72000 ticks instead of its own use time, and nothing
        // finishes the use when the count reaches zero, so food and potions are never consumed
        // this way, unlike Minecraft.
        hostItemUseTimeLeft = hostMaxUseTime;
    }

    @Override
    public boolean method_5805() { return super.method_5805() && hostHealth > 0.0F; }  // isAlive

    @Override
    public void method_5768(class_3218 a0) {  // kill
        method_64397(a0, method_48923().method_51847(), Float.MAX_VALUE);
    }

    // damage: the server's path for a hit on a living entity: invulnerability, the Fabric
    // ALLOW_DAMAGE event, a raised shield, the hurt-cooldown window (timeUntilRegen / lastDamageTaken),
    // armor, resistance and protection, absorption, health; then death or AFTER_DAMAGE.
    @Override
    public boolean method_64397(class_3218 a0, class_1282 a1, float a2) {
        if (hostIsInvulnerableTo(a1)) return false;
        if (hostHealth <= 0.0F) return false;
        if (a1.method_48789(class_8103.field_42246) && method_6059(class_1294.field_5918)) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, a1, a2)) return false;
        float base = a2;
        float amount = Math.max(0.0F, a2);
        float blockedAmount = hostBlockedAmount(a1, amount);
        amount -= blockedAmount;
        boolean blocked = blockedAmount > 0.0F;
        if (Float.isNaN(amount) || Float.isInfinite(amount)) amount = Float.MAX_VALUE;
        float before = hostHealth + hostAbsorption;
        if (field_6008 > 10) {
            if (amount <= field_6253) return false;
            method_6074(a0, a1, amount - field_6253);
            field_6253 = amount;
        } else {
            field_6253 = amount;
            field_6008 = 20;
            method_6074(a0, a1, amount);
            field_6254 = 10;
            field_6235 = field_6254;
        }
        boolean taken = !blocked || amount > 0.0F;
        if (taken) field_6226 = a0.method_75260();
        // Death follows as soon as health reaches zero: no totem of undying is tried and no
        // knockback is dealt for the hit, unlike Minecraft's damage path.
        if (hostHealth <= 0.0F) {
            method_6078(a1);
        } else {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, a1, base, before - (hostHealth + hostAbsorption), blocked);
        }
        return taken;
    }

    // applyDamage: armor, then effects and enchantments, then absorption, then health.
    protected void method_6074(class_3218 a0, class_1282 a1, float a2) {
        if (hostIsInvulnerableTo(a1)) return;
        float amount = method_6132(a1, a2);
        amount = method_6036(a1, amount);
        float beforeAbsorption = amount;
        amount = Math.max(amount - hostAbsorption, 0.0F);
        method_6073(hostAbsorption - (beforeAbsorption - amount));
        if (amount != 0.0F) method_6033(hostHealth - amount);
    }

    // applyArmorToDamage
    protected float method_6132(class_1282 a0, float a1) {
        if (a0.method_48789(class_8103.hostBypassesArmor)) return a1;
        method_57292(a0, a1, hostArmorSlots);
        return class_1280.method_5496(this, a1, a0, method_6096(), (float) method_45325(class_5134.field_23725));
    }

    // modifyAppliedDamage: the resistance effect (a fifth per level), then protection enchantments.
    protected float method_6036(class_1282 a0, float a1) {
        if (a0.method_48789(class_8103.hostBypassesEffects)) return a1;
        class_1293 resistance = method_6112(class_1294.field_5907);
        if (resistance != null && !a0.method_48789(class_8103.hostBypassesResistance)) {
            int level = (resistance.method_5578() + 1) * 5;
            a1 = Math.max(a1 * (25 - level) / 25.0F, 0.0F);
        }
        if (a1 <= 0.0F) return 0.0F;
        if (a0.method_48789(class_8103.field_42245)) return a1;
        float protection = hostProtectionAmount(a0);
        if (protection > 0.0F) a1 = class_1280.method_5497(a1, protection);
        return a1;
    }

    // damageEquipment: each piece in the slots loses durability for the hit (a quarter of it, at least 1).
    protected void method_57292(class_1282 a0, float a1, class_1304... a2) {
        if (a1 <= 0.0F) return;
        int damage = (int) Math.max(1.0F, a1 / 4.0F);
        for (class_1304 slot : a2) {
            class_1799 stack = method_6118(slot);
            if (!stack.method_7960() && stack.method_7963()) stack.method_7970(damage, this, slot);
        }
    }

    // onDeath: marks the entity dead, drops what it carries and fires the Fabric AFTER_DEATH event.
    protected void method_6078(class_1282 a0) {
        if (hostIsRemoved() || hostDead) return;
        hostDead = true;
        // hostDrop is the only drop here: no loot table and no experience are dropped, unlike
        // Minecraft.
        if (method_73183() instanceof class_3218 world) hostDrop(world, a0);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, a0);
    }

    /** Drops on death: nothing for a plain living entity. */
    protected void hostDrop(class_3218 world, class_1282 source) {
    }

    /** Whether the death path has run for this entity. */
    public boolean hostIsDead() {
        return hostDead;
    }

    @Override
    public void method_5773() {  // tick
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        if (method_6115()) {
            // tickActiveItemStack: using goes on while the same item stays in the hand
            class_1799 held = method_5998(hostActiveHand);
            if (held.method_7909() == hostActiveItem.method_7909()) {
                hostActiveItem = held;
                if (hostItemUseTimeLeft > 0) hostItemUseTimeLeft--;
            } else {
                method_6021();
            }
        }
        if (hostHealth <= 0.0F) {
            // updatePostDeath: a dead entity is removed from the world 20 ticks later
            if (++hostDeathTime >= 20) method_31472();
            return;
        }
        hostTickEffects();
        if (hostHealth > method_6063()) method_6033(method_6063());
    }

    // The effects count down; regeneration heals and wither hurts at the vanilla rates.
    private void hostTickEffects() {
        for (class_1293 effect : new ArrayList<>(hostEffects.values())) {
            class_6880<class_1291> type = effect.method_5579();
            if (type == class_1294.field_5924 && hostDue(effect, 50)) method_6025(1.0F);
            if (type == class_1294.field_5920 && hostDue(effect, 40) && method_73183() instanceof class_3218 world) {
                class_1282 wither = method_48923().hostOf("wither", null, null);
                if (wither != null) method_64397(world, wither, 1.0F);
            }
            if (type == class_1294.field_5898 && hostAbsorption <= 0.0F || !effect.hostTick()) method_6016(type);
        }
    }

    private static boolean hostDue(class_1293 effect, int interval) {
        int every = interval >> effect.method_5578();
        return every <= 0 || effect.method_5584() % every == 0;
    }

    private void hostOnEffectApplied(class_1293 effect) {
        effect.method_5579().comp_349().hostApplyModifiers(this, effect.method_5578(), true);
        if (effect.method_5579() == class_1294.field_5898) {
            method_6073(Math.max(hostAbsorption, 4 * (1 + effect.method_5578())));
        }
    }

    private void hostOnEffectRemoved(class_1293 effect) {
        effect.method_5579().comp_349().hostApplyModifiers(this, effect.method_5578(), false);
        if (effect.method_5579() == class_1294.field_5898) method_6073(hostAbsorption);
    }

    // Absorption hearts are capped by the absorption effect: 4 per level, none without it.
    private float hostMaxAbsorption() {
        // The cap ignores the max_absorption attribute that Minecraft reads, so modifiers from
        // items raise no cap in this stub.
        class_1293 absorption = hostEffects.get(class_1294.field_5898);
        return absorption == null ? 0.0F : 4.0F * (absorption.method_5578() + 1);
    }

    // A raised shield takes the whole hit when the damage comes from in front of the entity.
    private float hostBlockedAmount(class_1282 source, float amount) {
        if (amount <= 0.0F || !method_6039() || source.method_48789(class_8103.hostBypassesShield)) return 0.0F;
        class_1297 from = source.method_5526() != null ? source.method_5526() : source.method_5529();
        if (from == null) return 0.0F;
        double dx = method_23317() - from.method_23317();
        double dz = method_23321() - from.method_23321();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-7) return 0.0F;
        class_243 facing = method_5828(1.0F);
        if ((dx / length) * facing.field_1352 + (dz / length) * facing.field_1350 >= 0.0) return 0.0F;
        if (amount >= 3.0F && hostActiveItem.method_7963()) {
            class_1304 slot = hostActiveHand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
            hostActiveItem.method_7970(1 + (int) Math.floor(amount), this, slot);
        }
        return amount;
    }

    // The protection points of the worn armor's enchantments against this source (Protection 1 a
    // level; Fire, Blast and Projectile Protection 2 a level against their kind; Feather Falling 3 against falls).
    private float hostProtectionAmount(class_1282 source) {
        int points = 0;
        for (class_1304 slot : hostArmorSlots) {
            class_1799 stack = method_6118(slot);
            if (stack.method_7960()) continue;
            points += hostLevel(stack, "minecraft:protection");
            if (source.method_48789(class_8103.field_42246)) points += 2 * hostLevel(stack, "minecraft:fire_protection");
            if (source.method_48789(class_8103.field_42249)) points += 2 * hostLevel(stack, "minecraft:blast_protection");
            if (source.method_48789(class_8103.field_42247)) points += 2 * hostLevel(stack, "minecraft:projectile_protection");
            if (source.method_48789(class_8103.hostIsFall)) points += 3 * hostLevel(stack, "minecraft:feather_falling");
        }
        return points;
    }

    static int hostLevel(class_1799 stack, String enchantment) {
        class_9304 enchantments = stack.method_58657();
        if (enchantments == null) return 0;
        for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<class_6880<class_1887>> e : enchantments.method_57539()) {
            if (enchantment.equals(e.getKey().method_55840())) return e.getIntValue();
        }
        return 0;
    }

    // The modifiers of the equipped items' attribute-modifier components are on the entity's
    // attributes while the items are worn in a matching slot.
    private void hostRefreshEquipmentModifiers() {
        Map<class_6880<class_1320>, List<class_1322>> wanted = new LinkedHashMap<>();
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            if (stack.method_7960()) continue;
            class_9285 modifiers = stack.method_58694(class_9334.field_49636);
            if (modifiers == null) continue;
            class_9274 worn = class_9274.method_59524(slot);
            for (class_9285.class_9287 entry : modifiers.comp_2393()) {
                if (entry.comp_2397() != worn) continue;
                @SuppressWarnings("unchecked")
                class_6880<class_1320> attribute = (class_6880<class_1320>) (class_6880<?>) entry.comp_2395();
                wanted.computeIfAbsent(attribute, k -> new ArrayList<>()).add(entry.comp_2396());
            }
        }
        for (class_2960 id : hostEquipmentModifierIds) {
            for (class_1324 instance : hostAttributes.values()) instance.method_6200(id);
        }
        hostEquipmentModifierIds.clear();
        for (Map.Entry<class_6880<class_1320>, List<class_1322>> e : wanted.entrySet()) {
            class_1324 instance = hostAttributes.computeIfAbsent(e.getKey(), class_1324::new);
            for (class_1322 modifier : e.getValue()) {
                instance.hostPut(modifier);
                hostEquipmentModifierIds.add(modifier.comp_2447());
            }
        }
    }

    /** What is worn or held in the slot (players: their inventory's slots). */
    protected class_1799 hostGetEquipped(class_1304 slot) {
        return hostEquipment.getOrDefault(slot, class_1799.field_8037);
    }

    protected void hostSetEquipped(class_1304 slot, class_1799 stack) {
        hostEquipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    /** Sets the base value of an attribute, as the entity type's default attributes do. */
    protected void hostBase(class_6880<class_1320> attribute, double value) {
        method_5996(attribute).method_6192(value);
        if (attribute == class_5134.field_23716) hostHealth = (float) value;
    }

    /** Throws a stack into the world at this entity, as an item entity. */
    protected class_1542 hostDropStack(class_1799 stack) {
        class_1542 item = new class_1542(method_73183(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        method_73183().method_8649(item);
        return item;
    }
}
