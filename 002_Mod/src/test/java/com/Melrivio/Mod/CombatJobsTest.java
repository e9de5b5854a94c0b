/*
 * Boots one server for the whole class and drives it with console lines through the shared
 * Console, then checks chat and action-bar output, health, items and saved files, and calls the
 * mod's combat systems directly where a hook would call them. Custom player objects from Woven and
 * BotPlayer are registered through join, so a test can reach their regen-timer and last-damage
 * fields or be treated as a bot. The helpers p and hitBy look up online players by name and build
 * damage sources caused by them. All tests share one server and its config, and several wait or
 * tick so that timers started by a hit or a stop run out.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.Melrivio.Mod.mixin.EntityAccessor;
import com.Melrivio.Mod.mixin.LivingEntityDamageAccessor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_9334;

/**
 * Jobs 77-93: combat tagging, escape and combat-log, the high-ping block, anti-ghost, i-frames,
 * crystals, shields, environment damage, /pupg and /pts. Parts reached by mixins run through the
 * own method the mixin calls, with players, items and damage sources from the running server.
 * Each test keeps its players at their own spot so tags, freezes and explosions do not meet.
 */
class CombatJobsTest {
	/**
	 * One console, and with it one server, serves every test in the class; boot sets it once
	 * before any test runs.
	 */
	static Console c;
	/**
	 * Woven players are created in this world, and damage sources, drop searches and spawned mobs
	 * are made from it.
	 */
	static class_3218 world;

	/** A player as the woven host has it: the accessor mixins give every entity these members. */
	static class Woven extends class_3222 implements EntityAccessor, LivingEntityDamageAccessor {
		Woven(String name) {
			// The player is built in the same world the class keeps in world; it is not online
			// until passed to join.
			super(c.server, c.server.method_30002(), name);
		}

		public int protection$getTimeUntilRegen() {
			return field_6008;
		}

		public void protection$setTimeUntilRegen(int ticks) {
			field_6008 = ticks;
		}

		public float protection$getLastDamageTaken() {
			return field_6253;
		}

		public void protection$setLastDamageTaken(float value) {
			field_6253 = value;
		}
	}

	/** A bot player: its class name marks it as one. */
	static class BotPlayer extends Woven {
		BotPlayer(String name) {
			super(name);
		}
	}

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Admin", "op Admin", "Admin /protection config set grace enabled false",
				"Admin /protection config set spawn enabled false");
		world = c.server.method_30002();
	}

	/**
	 * Returns the online player of that name, or null when none is online, the same lookup as
	 * Console.player.
	 */
	static class_3222 p(String name) {
		return c.server.method_3760().method_14566(name);
	}

	/**
	 * Adds the given object through the host's join on a server task and hands back that same
	 * object, so a test keeps its typed Woven or BotPlayer reference.
	 */
	static <T extends class_3222> T join(T player) {
		c.server.hostRunTask(() -> c.server.method_3760().hostJoin(player));
		return player;
	}

	/**
	 * The name must belong to an online player, since the cause is looked up with p.
	 */
	static class_1282 hitBy(String attacker) {
		return world.method_48963().method_48802(p(attacker));
	}

	@Test
	void combatTagCountsDownPausesWhileHidingAndEndsWithTheOpponent() {
		c.run("join Ann", "join Ben", "tp Ann 100 65 100", "tp Ben 101 65 100");
		class_3222 ann = p("Ann");
		ann.method_6092(new class_1293(class_1294.field_38092, 600, 0));
		String out = c.text("attack Ann Ben", "tick");
		assertTrue(out.contains("[actionbar Ann] Combat: 60s") && out.contains("[actionbar Ben] Combat: 60s"), out);
		assertFalse(ann.method_6059(class_1294.field_38092));
		assertTrue(ProtectionCombatLockSystems.isLocked(ann));
		// Stone from y 67 to 71 above Ben, who stands at y 65, covers his column, so the next tick
		// reports him hiding.
		for (int y = 67; y <= 71; y++) c.run("setblock 101 " + y + " 100 minecraft:stone");
		assertTrue(c.text("tick").contains("[actionbar Ben] Combat timer paused — stop hiding!"));
		out = c.text("hurt Ben 1000", "tick");
		assertTrue(out.contains("[actionbar Ann] Combat ended — no living opponents."), out);
		assertFalse(ProtectionCombatLockSystems.isLocked(ann));
	}

	@Test
	void escapingFarFromTheOpponentIsPunished() {
		c.run("join Cal", "join Dan", "tp Cal 200 65 -200", "tp Dan 201 65 -200", "give Dan minecraft:trident");
		class_3222 dan = p("Dan");
		// The item set into this slot is expected to leave it on escape and show up in the
		// inventory as an elytra.
		dan.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8833));
		// Moving Dan about 200 blocks from Cal after the tag starts triggers the escape state
		// reported on the next tick.
		c.run("attack Cal Dan", "tick", "tp Dan 400 65 -200", "tick");
		String out = c.text("tick");
		// 6\d accepts any countdown from 60 to 69 seconds, since ticks have passed since the tag
		// began.
		assertTrue(out.matches("(?s).*\\[actionbar Dan\\] Combat: 6\\ds \\[ESCAPE\\] 400 65 -200.*"), out);
		assertTrue(out.contains("[actionbar Cal] Combat: target escaping @ 400 65 -200"), out);
		assertTrue(dan.method_6118(class_1304.field_6174).method_7960());
		assertTrue(c.text("inv Dan").contains("minecraft:elytra"));
		assertTrue(c.text("use Dan").contains("[actionbar Dan] Spear/trident disabled (combat escape)."));
	}

	@Test
	void loggingOutInCombatKillsOnALateReturn() throws Exception {
		// The first and second combat-log timers are shortened to 7 and 5 seconds, so the second
		// one can run out within the test.
		c.run("Admin /protection config set combatlog disconnectSeconds 7",
				"Admin /protection config set combatlog secondDisconnectSeconds 5",
				"join Eve", "join Fay", "tp Eve 300 65 300", "tp Fay 301 65 300", "attack Eve Fay", "tick");
		c.run("give Fay minecraft:diamond 3");
		String out = c.text("leave Fay");
		assertTrue(out.contains("[to Eve] [CombatLog] Fay logged out in combat (7s). Will die if not back in time."), out);
		// The logout writes the inventory to combat_log.json, so the diamonds given just before
		// leaving appear there.
		assertTrue(Files.readString(c.file("combat_log.json")).contains("minecraft:diamond"));
		assertTrue(c.text("join Fay").contains("[to Fay] You reconnected in combat — 60s combat tag. Logging out again is punished."));
		// a repeat offender gets the shorter timer
		c.run("tp Fay 310 65 300", "give Fay minecraft:diamond 3", "give Fay minecraft:totem_of_undying");
		// Fay leaves a second time from 310 65 300, apart from the first spot at 301 65 300, so
		// the drop search can tell the two logouts apart.
		assertTrue(c.text("leave Fay").contains("Fay logged out in combat (5s)."));
		// The death falls due while the server is down and still comes on the return.
		Thread.sleep(5200);
		c.restart();
		out = c.text("join Fay", "entities");
		assertTrue(out.contains("[to Fay] You combat-logged and were killed."), out);
		assertTrue(out.contains("[to Eve] Fay was killed"), out);
		// the inventory it logged out with lies at the logout spot, without the totem
		List<String> drops = world.method_8390(class_1542.class, new class_238(305, 60, 295, 315, 70, 305), e -> true).stream()
				.map(e -> e.method_6983().hostDescribe()).toList();
		assertEquals(List.of("minecraft:diamond x3"), drops);
	}

	@Test
	void theServerStoppingIsNoCombatLogout() {
		c.run("join Quin", "join Rue", "tp Quin 850 65 850", "tp Rue 851 65 850", "attack Quin Rue", "tick");
		// Only the stopping event fires, with no restart after it, and Rue's logout afterwards
		// must not count as a combat log.
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(c.server);
		assertFalse(c.text("leave Rue").contains("logged out in combat"));
	}

	@Test
	void aThirdCombatLogoutInTheWindowGetsTheThirdTimer() {
		// Two leave-and-join rounds after the tag make the third leave the one checked, which must
		// use the 4-second timer set here.
		c.run("Admin /protection config set combatlog thirdDisconnectSeconds 4", "join Ora", "join Pam", "tp Ora 800 65 800",
				"tp Pam 801 65 800", "attack Ora Pam", "tick", "leave Pam", "join Pam", "leave Pam", "join Pam");
		assertTrue(c.text("leave Pam").contains("Pam logged out in combat (4s)."));
	}

	@Test
	void highPingBlocksPvp() {
		// 450 ms is set and 20 ticks run so the ping is picked up before the attack; 450 is above
		// the 400 ms limit the message reports.
		c.run("join Gus", "join Hal", "tp Gus -300 65 300", "tp Hal -301 65 300", "ping Hal 450", "tick 20");
		assertTrue(c.text("attack Gus Hal").contains("Hal health 20.0"));
		assertFalse(ProtectionCombatLogSystems.isInCombat(p("Gus")));
		// the damage hook also tells both players why
		assertTrue(ProtectionAntiPingSystems.shouldBlockDamage(p("Hal"), hitBy("Gus")));
		assertTrue(p("Hal").hostMessages().contains("Combat blocked — ping 450ms (max 400ms)"));
		// A damage source with no player cause is not blocked, so the ping check stops only player
		// hits.
		assertFalse(ProtectionAntiPingSystems.shouldBlockDamage(p("Hal"), world.method_48963().method_48830()));
		// after a hit the victim's velocity is sent again
		ProtectionAntiPingSystems.flushVelocity(p("Hal"));
		assertTrue(p("Hal").field_13987.hostSentPackets().stream().anyMatch(packet -> packet instanceof class_2743));
		// Dropping the ping to 100 ms lets the next hit through; health 19.0 shows it dealt one
		// point.
		c.run("ping Hal 100", "tick 20", "attack Gus Hal");
		assertEquals(19.0F, p("Hal").method_6032());
	}

	@Test
	void lethalHitIsHeldBackForThePingWindowUnlessATotemSaves() {
		Woven ivy = join(new Woven("Ivy"));
		Woven kim = join(new Woven("Kim"));
		c.run("join Jon", "tp Ivy -100 65 -400", "tp Kim -110 65 -400", "tp Jon -105 65 -400", "ping Ivy 200", "ping Kim 200",
				"give Kim minecraft:totem_of_undying");
		ivy.method_6033(6.0F);
		// 200 ms x 1.4 = 6 ticks of grace; the hit is clamped to leave 1 health
		assertEquals(5.0F, ProtectionAntiGhostSystems.applyGraceClamp(ivy, hitBy("Jon"), 10.0F));
		// With health set to 1 the held damage waits: Ivy is alive after 5 ticks and dead on the
		// 6th, the end of the 6-tick window.
		ivy.method_6033(1.0F);
		c.run("tick 5");
		assertTrue(ivy.method_5805());
		c.run("tick");
		assertFalse(ivy.method_5805());
		// leaving inside the window takes the held-back damage at once
		Woven lia = join(new Woven("Lia"));
		c.run("tp Lia -100 65 -410", "ping Lia 200");
		lia.method_6033(2.0F);
		// Lia at 2 health takes the clamped hit; leaving at 1 health inside the window lands the
		// held damage at once as a kill by Jon.
		ProtectionAntiGhostSystems.applyGraceClamp(lia, hitBy("Jon"), 10.0F);
		lia.method_6033(1.0F);
		assertTrue(c.text("leave Lia").contains("Lia was slain by Jon"));
		// without ping there is no window
		assertEquals(30.0F, ProtectionAntiGhostSystems.applyGraceClamp(p("Jon"), hitBy("Kim"), 30.0F));
		kim.method_6033(4.0F);
		// Kim at 4 health is clamped from 10 to 3; after the window Kim is still alive, and the
		// stack checked afterwards is empty because the totem was spent.
		assertEquals(3.0F, ProtectionAntiGhostSystems.applyGraceClamp(kim, hitBy("Jon"), 10.0F));
		kim.method_6033(1.0F);
		c.run("tick 8");
		assertTrue(kim.method_5805());
		assertTrue(kim.method_6047().method_7960());
	}

	@Test
	void lagSpikeCancelsDamageForAFewTicks() {
		// A jump from 50 to 600 ms between two ticks counts as a spike, so a 5-point hit is cut to
		// 0; 30 ticks later the same hit passes whole.
		c.run("join Lu", "tp Lu -200 65 -400", "ping Lu 50", "tick", "ping Lu 600", "tick");
		assertEquals(0.0F, ProtectionAntiGhostSystems.applyLagSpikeProtection(p("Lu"), 5.0F));
		c.run("tick 30");
		assertEquals(5.0F, ProtectionAntiGhostSystems.applyLagSpikeProtection(p("Lu"), 5.0F));
	}

	@Test
	void raisingAShieldJustAfterAHitRestoresHealthAndArmor() {
		c.run("join Max", "join Ned", "tp Max -300 65 -400", "tp Ned -301 65 -400", "give Max minecraft:shield");
		class_3222 max = p("Max");
		max.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
		// The hit is recorded before it is dealt, so the later shield raise can find it.
		ProtectionAntiGhostSystems.recordRecentHit(max, hitBy("Ned"), 6.0F);
		c.run("hurt Max 6 Ned");
		assertTrue(max.method_6032() < 20.0F && max.method_6118(class_1304.field_6169).method_7919() > 0);
		// Two ticks after the hit the shield is raised: health returns to 20, the armor item's
		// wear is cleared, and the shield takes the 6 points instead.
		c.run("tick 2", "use Max");
		assertEquals(20.0F, max.method_6032());
		assertEquals(0, max.method_6118(class_1304.field_6169).method_7919());
		assertEquals(6, max.method_6047().method_7919());
	}

	@Test
	void botPlayersGetShortIframesAndIgnoreSmallerHits() {
		// Registered through join so the host sees a BotPlayer object, whose class name marks it
		// as a bot.
		join(new BotPlayer("Otto"));
		c.run("join Pia", "tp Otto -400 65 -400", "tp Pia -401 65 -400");
		assertTrue(c.text("hurt Otto 5 Pia").contains("Otto health 15.0"));
		assertTrue(p("Otto").field_6235 <= 2);
		// A 4-point hit right after a 5-point one is smaller and is ignored, leaving 15; after 2
		// ticks the same hit lands and leaves 11.
		assertTrue(c.text("hurt Otto 4 Pia").contains("Otto health 15.0"));
		assertTrue(c.text("tick 2", "hurt Otto 4 Pia").contains("Otto health 11.0"));
		// a plain player keeps the host's window
		assertTrue(c.text("hurt Pia 5 Otto", "tick 2", "hurt Pia 4 Otto").contains("Pia health 15.0"));
	}

	@Test
	void swingingJustAfterPlacingACrystalDetonatesIt() {
		c.run("join Qin", "join Rex", "setblock 2000 65 2000 minecraft:bedrock", "setblock 2030 65 2000 minecraft:bedrock",
				"tp Qin 2005 65 2003", "tp Rex 2006 65 2003", "give Qin minecraft:end_crystal 2", "useblock Qin 2000 65 2000");
		// With instant off, a swing right after placing leaves the crystal at 2000 standing.
		c.run("Admin /protection config set crystal instant false");
		assertTrue(c.text("attack Qin Rex", "entities").contains("End Crystal at 2000.5 66.0 2000.5"));
		// The 20 ticks put the first placement well in the past, so the next swing detonates only
		// the fresh crystal at 2030.
		c.run("Admin /protection config set crystal instant true", "tick 20", "useblock Qin 2030 65 2000");
		String out = c.text("attack Qin Rex", "entities");
		assertFalse(out.contains("End Crystal at 2030.5"), out);
		assertTrue(out.contains("End Crystal at 2000.5"), out);
	}

	@Test
	void shieldsBlockWithoutRaiseDelayAndTrackTheDelayedYaw() {
		c.run("join Sam", "tp Sam 500 65 -500", "give Sam minecraft:shield", "tick");
		class_3222 sam = p("Sam");
		// A freshly given shield reads 0 here while instant shields are on.
		assertEquals(0.0F, sam.method_6047().method_58694(class_9334.field_56396).comp_3586());
		c.run("use Sam");
		assertTrue(sam.method_6039());
		// Five ticks with yaws 0, 90, 180, 270 and 270; delayedYaw then returns 90, the yaw set
		// three ticks before the last.
		for (float yaw : new float[] {0, 90, 180, 270, 270}) {
			sam.method_36456(yaw);
			c.run("tick");
		}
		assertEquals(90.0F, ProtectionAntiGhostSystems.delayedYaw(sam));
		c.run("Admin /protection config set shield instant false", "give Sam minecraft:shield");
		class_1799 fresh = sam.method_31548().method_5438(1);
		c.run("tick");
		// With instant off the newly given shield reads above 0 after a tick; the setting is then
		// turned back on for the tests that follow.
		assertTrue(fresh.method_58694(class_9334.field_56396).comp_3586() > 0);
		c.run("Admin /protection config set shield instant true");
	}

	@Test
	void secondShieldLossIsUndoneAndDrainersMultiplyIt() {
		c.run("join Uma", "join Vic", "tp Uma 600 65 -600", "tp Vic 600 65 -602", "give Vic minecraft:shield",
				"give Uma minecraft:netherite_sword", "use Vic", "tick 20", "attack Uma Vic", "tick");
		class_1799 shield = p("Vic").method_6047();
		int first = shield.method_7919();
		assertTrue(first > 0);
		c.run("tick 20", "attack Uma Vic", "tick");
		// The second hit's durability loss is undone, so the wear stays at the first value.
		assertEquals(first, shield.method_7919());
		assertTrue(c.text("Admin /protection shielddrainer Uma on").contains("[to Uma] Shield drainer ON"));
		c.run("tick 20", "attack Uma Vic", "tick");
		// With Uma marked as a drainer the next hit adds ten times the first loss; a first loss of
		// 5 would give 5 + 50 = 55.
		assertEquals(first + 10 * first, shield.method_7919());
		// an axe shield-break lets the next hits through the i-frames for a moment
		ProtectionShieldDrainSystems.markStunIgnore(p("Vic").method_5667());
		assertTrue(ProtectionShieldDrainSystems.shouldIgnoreIframe(p("Vic").method_5667()));
		assertFalse(ProtectionShieldDrainSystems.shouldIgnoreIframe(p("Uma").method_5667()));
	}

	@Test
	void environmentDamageIsThrottledAndTheVoidPopsATotem() {
		c.run("join Wes", "tp Wes 700 65 700");
		class_3222 wes = p("Wes");
		class_1282 lava = world.method_48963().hostOf("lava", null, null);
		// Two equal lava hits in a row: the first passes and the second, right after it, is
		// cancelled.
		assertFalse(ProtectionEnvironmentDamageSystems.shouldCancel(wes, lava, 4.0F));
		assertTrue(ProtectionEnvironmentDamageSystems.shouldCancel(wes, lava, 4.0F));
		class_1282 voidDamage = world.method_48963().hostOf("out_of_world", null, null);
		c.run("give Wes minecraft:diamond", "give Wes minecraft:totem_of_undying", "tp Wes 700 -70 700");
		wes.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
		// 6 armor: 10 x (1 - 1.2 / 25)
		assertEquals(9.52F, ProtectionEnvironmentDamageSystems.modifyIncoming(wes, voidDamage, 10.0F), 1e-4);
		// A 1000-point void hit is cancelled by spending the totem: health is left at 1, an effect
		// is applied, and the totem leaves the inventory.
		assertTrue(ProtectionEnvironmentDamageSystems.shouldCancel(wes, voidDamage, 1000.0F));
		assertEquals(1.0F, wes.method_6032());
		assertTrue(wes.method_6059(class_1294.field_5924));
		assertFalse(c.text("inv Wes").contains("totem_of_undying"));
	}

	@Test
	void pupgMainhandQueuesBonusAndMultiHits() {
		c.run("join Xia", "join Yul", "op Xia", "tp Xia -600 65 600", "tp Yul -601 65 600", "give Xia minecraft:netherite_sword");
		class_3222 yul = p("Yul");
		// The reply echoes 150% weapon damage and 250% armor durability, with the mace factor at
		// 0.0 and spam off when not given.
		assertTrue(c.text("Xia /pupg mainhand 150").contains("[to Xia] Mainhand: 150% weapon dmg, 250% armor-dur, mace x0.0, spam=off"));
		// The plain hit takes 8 (20 to 12), and 2 ticks later the extra 50% lands as 4 more,
		// leaving 8.
		assertTrue(c.text("tick 20", "attack Xia Yul").contains("Yul health 12.0"));
		c.run("tick 2");
		assertEquals(8.0F, yul.method_6032());
		assertTrue(c.text("Xia /pupg multihit 2").contains("[to Xia] Multi-hit 2 on mainhand."));
		yul.method_6033(20.0F);
		c.run("tick 20", "attack Xia Yul", "tick 2");
		assertEquals(8.0F, yul.method_6032());
		c.run("tick 10");
		// With multi-hit 2, the first 12 land within 2 ticks and another 4 within the next 10,
		// leaving 4.
		assertEquals(4.0F, yul.method_6032());
		// Using the sword switches the boost off, so the next attack deals only the plain 8 and
		// health stays at 12 after 12 ticks.
		assertTrue(c.text("use Xia").contains("[actionbar Xia] Mainhand boost deactivated."));
		yul.method_6033(20.0F);
		c.run("tick 20", "attack Xia Yul", "tick 12");
		assertEquals(12.0F, yul.method_6032());
		assertTrue(c.text("use Xia").contains("Mainhand boost reactivated (150% dmg / 250% armor dmg)."));
		assertTrue(c.text("Xia /pupg disable mainhand").contains("[to Xia] Cleared mainhand pupg."));
		// a mace smash after a 3-block fall adds 8.85 x the multiplier a tick later
		c.run("join Mia", "op Mia", "tp Mia -600 65 601", "give Mia minecraft:mace");
		assertTrue(c.text("Mia /pupg mainhand 100 0 2 inf").contains("Mainhand: 100% weapon dmg, 0% armor-dur, mace x2.0, spam=inf"));
		// A fall distance of 3 blocks makes the attack count as a mace smash.
		p("Mia").field_6017 = 3.0;
		c.run("tick 30", "attack Mia Yul");
		yul.method_6033(20.0F);
		c.run("tick 2");
		// The bracket is 3.2 + 2.936 + 2.712, about 8.85; times 2 that is 17.70, so about 2.30
		// health is left.
		assertEquals(20.0F - 2 * (3.2F + 3.2F / 1.09F + 3.2F / 1.18F), yul.method_6032(), 0.01F);
	}

	@Test
	void pupgArmorHealsBackUntilTheWearerHits() {
		c.run("join Zed", "join Abe", "op Zed", "tp Zed -700 65 700", "tp Abe -701 65 700");
		class_3222 zed = p("Zed");
		// With no armor worn the command refuses.
		assertTrue(c.text("Zed /pupg armor").contains("[to Zed] Wear armor first."));
		zed.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058));
		assertTrue(c.text("Zed /pupg armor").contains("[to Zed] Armor boost on 1 pieces"));
		float before = zed.method_6032();
		c.run("hurt Zed 8 Abe");
		// Unboosted loss for an 8-point hit at 8 armor: max(1.6, 8 - 4) = 4, so 8 x (1 - 4/25) =
		// 6.72; the boosted loss must come in under that.
		float plain = 8.0F * (1.0F - Math.max(8 / 5.0F, 8 - 8.0F / 2.0F) / 25.0F);
		assertTrue(before - zed.method_6032() < plain, "health " + zed.method_6032());
		// Zed hitting Abe switches the armor boost off.
		assertTrue(c.text("attack Zed Abe").contains("[actionbar Zed] Armor boost deactivated (hit). Use /pupg armor to re-enable."));
	}

	@Test
	void timeStopFreezesNearbyPlayersButNotOps() {
		c.run("join Bea", "join Cid", "op Bea", "tp Bea 5000 65 5000", "tp Cid 5005 65 5000");
		// Bea is op and Cid stands 5 blocks away, inside the reach of the 5-second stop.
		String out = c.text("Bea /pts 5");
		assertTrue(out.contains("[actionbar Cid] Time stop (5s).") && out.contains("[to Bea] Time stop 5s on 1 players."), out);
		// The teleport to 5040 is undone while Cid is frozen, so x stays at 5005.
		c.run("tp Cid 5040 65 5000", "tick");
		assertEquals(5005.0, p("Cid").method_23317());
		assertTrue(c.text("attack Cid Bea").contains("Bea health 20.0"));
		assertTrue(p("Cid").method_6059(class_1294.field_5909));
		// Cid is not op, so the command is not available.
		assertTrue(c.text("Cid /pts 5").contains("Unknown or incomplete command"));
		// a bound item runs it on right-click, then cools down for twice the time
		c.run("give Bea minecraft:netherite_sword");
		// Binding to the held sword sets a cooldown of twice the stop, 3 s to 6 s; an immediate
		// second use reports that cooldown.
		assertTrue(c.text("Bea /pts 3 item").contains("[to Bea] Bound 3s time-stop. Right-click to use (CD 6s)."));
		out = c.text("use Bea", "use Bea");
		assertTrue(out.contains("[to Bea] Time stop 3s on 1 players.") && out.contains("[actionbar Bea] Time-stop item cooldown: 6s"), out);
		// mobs are held still with their AI off
		assertTrue(c.text("summon minecraft:creeper 5003 65 5000", "tick", "entities").contains("Creeper at 5003.0 65.0 5000.0 health 20.0/20.0 no-ai"));
	}

	@Test
	void mobsGetTheirAiBackWhenNoTimeStopIsLeft() throws Exception {
		c.run("join Dee", "join Eli", "op Dee", "tp Dee 5100 65 5100", "tp Eli 5101 65 5100", "summon minecraft:creeper 5102 65 5100",
				"summon minecraft:creeper 5104 65 5100");
		// The creeper near 5104 has its AI turned off before any stop, so it must keep that state
		// after every stop ends.
		world.method_8390(class_1308.class, new class_238(5103, 60, 5099, 5105, 70, 5101), e -> true).get(0).method_5977(true);
		// A 1-second stop freezes the creeper at 5102.
		assertTrue(c.run("Dee /pts 1", "tick", "entities").contains("Creeper at 5102.0 65.0 5100.0 health 20.0/20.0 no-ai"));
		// The server stopping gives it back before the worlds are saved.
		class_1308 stopped = world.method_8390(class_1308.class, new class_238(5101, 60, 5099, 5103, 70, 5101), e -> true).get(0);
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(c.server);
		// After the stopping event the frozen creeper's flag reads false.
		assertFalse(stopped.method_5987());
		// A chunk unload saves it without AI; loaded again it is a new object with the same UUID.
		c.run("tick");
		// The original is removed and a new creeper with its UUID, AI off and the same spot is
		// added on a server task, so the mod must find it by UUID alone.
		stopped.method_31472();
		class_1308 loaded = (class_1308) class_1299.hostGet("creeper").method_5883(world, class_3730.field_16462);
		loaded.hostSetUuid(stopped.method_5667());
		loaded.method_5977(true);
		loaded.method_5808(5102, 65, 5100, 0, 0);
		c.server.hostRunTask(() -> world.method_8649(loaded));
		// A frozen player who leaves holds no freeze once it has run out.
		c.run("leave Eli");
		// long enough for this stop and any other test's to end
		Thread.sleep(3100);
		List<String> out = c.run("tick", "entities");
		// The reloaded creeper has its AI back, while the one turned off beforehand stays no-ai.
		assertTrue(out.contains("Creeper at 5102.0 65.0 5100.0 health 20.0/20.0"), out.toString());
		assertTrue(out.contains("Creeper at 5104.0 65.0 5100.0 health 20.0/20.0 no-ai"), out.toString());
	}
}
