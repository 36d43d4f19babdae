/*
 * Tests the /faction and /devfaction commands end to end through the server's command dispatcher.
 * Replies are read from a player's message list or from captured console output. The run helper
 * collects only the messages sent during one command, while console and printed swap System.out
 * for the duration of a call. The tests also cover name rules, permission checks, saving across a
 * server restart, how anchor titles resolve to factions or players, and the example ModHost
 * console fed through System.in.
 */
package me.garsato.eggfrysclaimblock;

import static me.garsato.eggfrysclaimblock.faction.FactionRole.LEADER;
import static me.garsato.eggfrysclaimblock.faction.FactionRole.MEMBER;
import static me.garsato.eggfrysclaimblock.faction.FactionRole.OFFICER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ModHost;
import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.faction.Faction;
import me.garsato.eggfrysclaimblock.faction.FactionClaimAccess;
import me.garsato.eggfrysclaimblock.faction.FactionData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactionCommandsTest {
    /**
     * Refusal texts are compared word for word.
     */
    private static final String BAD_NAME = "Faction names must be 1-50 printable standard keyboard characters.";
    private static final String TAKEN = "That faction name is already taken.";

    @TempDir
    Path runFolder;
    TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
    }

    @Test
    void inviteOffersClickableAcceptAndDecline() {
        ServerPlayer alice = join("Alice"), bob = join("Bob"), carol = join("Carol");
        // A faction name takes the rest of the line, spaces included.
        assertEquals("Created Red Team", run(alice, "/faction create Red Team"));
        assertEquals("Invited Bob to Red Team", run(alice, "/faction invite Bob"));

        Component invite = lastMessage(bob);
        // The invite's text joins its siblings, and Accept and Decline are siblings carrying
        // RUN_COMMAND click events.
        assertEquals("You are invited to join Red Team Accept Decline", invite.getString());
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faction accept Red Team"), click(invite, "Accept"));
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faction decline Red Team"), click(invite, "Decline"));
        // Bob runs the Accept command taken from the message, as a click would.
        assertEquals("Joined Red Team", run(bob, click(invite, "Accept").getValue()));
        // Faction lookup ignores case: "red team" finds Red Team.
        assertEquals(MEMBER, faction("red team").getRole(bob.getUUID()));

        assertEquals("Only leaders and officers can invite players.", run(bob, "/faction invite Carol"));
        run(alice, "/faction invite Carol");
        assertEquals("Declined Red Team", run(carol, click(lastMessage(carol), "Decline").getValue()));
        // Declined, the invite is gone: accepting finds none pending.
        assertEquals("Invite expired.", run(carol, "/faction accept Red Team"));
        assertNull(faction("Red Team").getRole(carol.getUUID()));
    }

    @Test
    void leaderManagesRolesRenamesHandsOverAndDisbands() {
        ServerPlayer alice = join("Alice"), bob = join("Bob"), carol = join("Carol");
        // Judging by later checks, the first player becomes leader and the role is given to the
        // players after it.
        test.faction("Red", alice, MEMBER, bob, carol);

        assertEquals("Only leaders can run this command.", run(bob, "/faction promote Carol"));
        // "bob" in lower case still finds Bob. The second promote is refused because Bob is an
        // officer now, not a member.
        assertEquals("Promoted Bob", run(alice, "/faction promote bob"));
        assertEquals("Player must currently be a member.", run(alice, "/faction promote Bob"));
        assertEquals("Demoted Bob", run(alice, "/faction demote Bob"));
        // Transfer needs an officer, so Bob must be promoted before the transfer succeeds.
        assertEquals("Player must be an officer in your faction.", run(alice, "/faction transfer Bob"));
        run(alice, "/faction promote Bob");
        assertEquals("Transferred leadership to Bob", run(alice, "/faction transfer Bob"));
        assertEquals(LEADER, faction("Red").getRole(bob.getUUID()));
        assertEquals(OFFICER, faction("Red").getRole(alice.getUUID()));

        assertEquals("Renamed Red to Blue Team", run(bob, "/faction rename Blue Team"));
        // Members are listed by role, and the lookup again ignores case.
        assertEquals("Leader: Bob\nOfficer: Alice\nMember: Carol", run(carol, "/faction members blue team"));
        assertEquals("Factions: Blue Team", run(carol, "/faction list"));

        // The leader leaves; the officer, not the member, takes over.
        assertEquals("Left Blue Team", run(bob, "/faction leave"));
        assertNull(faction("Blue Team").getRole(bob.getUUID()));
        assertEquals(LEADER, faction("Blue Team").getRole(alice.getUUID()));

        assertEquals("Disbanded Blue Team", run(alice, "/faction disband"));
        assertEquals("No factions exist.", run(carol, "/faction list"));
        // The help text is nine lines long.
        assertEquals(9, run(carol, "/faction help").lines().count());
    }

    @Test
    void devFactionRunsFromConsoleAndNeedsPermissionTwo() throws Exception {
        assertEquals("Created empty faction Red Team", console("/devfaction create Red Team"));

        ServerPlayer alice = join("Alice");
        // Without operator permission the command is not offered to Alice, and Red Team remains.
        assertEquals(CommandSyntaxException.UNKNOWN_COMMAND, run(alice, "/devfaction delete Red Team"));
        assertTrue(data().hasFaction("Red Team"));

        test.faction("Blue", alice, MEMBER);
        assertEquals("Dev delete only removes empty factions.", console("/devfaction delete blue"));
        assertTrue(data().hasFaction("Blue"));

        // Opping Alice lets her pass the permission check.
        test.server.getPlayerList().op(alice.getGameProfile());
        assertEquals("Deleted empty faction Red Team", run(alice, "/devfaction delete red team"));
        assertFalse(data().hasFaction("Red Team"));
    }

    @Test
    void refusalsSayWhy() {
        ServerPlayer alice = join("Alice"), bob = join("Bob"), dan = join("Dan"), eve = join("Eve");
        test.faction("Red", alice, MEMBER);
        test.faction("Blue", bob, MEMBER);

        // É is not a standard keyboard character, and 51 characters is one more than the 50
        // allowed.
        assertEquals(BAD_NAME, run(eve, "/faction create Équipe"));
        assertEquals(BAD_NAME, run(eve, "/faction create " + "x".repeat(51)));
        // Taken names ignore case: "rED" matches Red. "dan" matches a player who has joined.
        assertEquals(TAKEN, run(eve, "/faction create rED"));
        assertEquals(TAKEN, run(eve, "/faction create dan"));
        assertEquals("You are already in a faction.", run(alice, "/faction create Green"));
        // None of the refused creates added a faction, so only Red and Blue exist.
        assertEquals(2, data().getFactions().size());

        run(alice, "/faction invite Dan");
        // Alice's invite is to Red, so accepting Blue finds no pending invite.
        assertEquals("Invite expired.", run(dan, "/faction accept Blue"));
        assertFalse(faction("Blue").hasMember(dan.getUUID()));
    }

    @Test
    void factionsSurviveAServerStopAndANewStart() throws Exception {
        ServerPlayer alice = join("Alice"), bob = join("Bob");
        test.faction("Red", alice, OFFICER, bob);
        console("/devfaction create Empty Team");
        // The rename after the first stop must still reach disk at the second stop, because the
        // new server reads it back.
        test.server.stopServer();
        run(alice, "/faction rename Red Team");
        test.server.stopServer();

        test = new TestServer(runFolder);
        // Both factions come back from disk, in this order.
        assertEquals(List.of("Empty Team", "Red Team"), data().getFactions().stream().map(Faction::getName).toList());
        Faction red = faction("red team");
        // Roles and stored player names are restored exactly.
        assertEquals(Map.of(alice.getUUID(), LEADER, bob.getUUID(), OFFICER), red.getRoles());
        assertEquals(Map.of(alice.getUUID(), "Alice", bob.getUUID(), "Bob"), red.getPlayerNames());
    }

    @Test
    void bookTitleNamesAFactionOrAPlayerWhoHasJoined() throws Exception {
        // Erin is cached with the flag set to false, and an anchor titled with that name stays
        // unlit.
        test.cachePlayer("Erin", UUID.randomUUID(), false);
        assertFalse(lights(new BlockPos(2000, 64, 2000), "Erin"));

        // A faction named like a known player owns the title, not the player.
        ServerPlayer gina = join("Gina");
        // The faction named "frank" owns the title "Frank". The player Frank may not modify
        // protected chunks, while Gina, a member, may.
        test.faction("frank", gina, MEMBER);
        UUID frank = UUID.randomUUID();
        test.cachePlayer("Frank", frank, true);
        assertFalse(FactionClaimAccess.canModifyProtectedChunks("Frank", frank));
        assertTrue(FactionClaimAccess.canModifyProtectedChunks("Frank", gina.getUUID()));
    }

    @Test
    void exampleConsoleRunsFactionCommands(@TempDir Path consoleFolder) throws Exception {
        // System.in is saved and restored in finally, so later tests read the real input.
        InputStream in = System.in;
        String printed;
        try {
            System.setIn(new ByteArrayInputStream(("/devfaction create Red Team\n/faction list\n"
                    + "/faction members red team\n/faction create Blue\n").getBytes(StandardCharsets.UTF_8)));
            printed = printed(() -> ModHost.main(new String[] {consoleFolder.toString()}));
        } finally {
            System.setIn(in);
        }

        // The fourth line needs a player, so the console is refused and Blue is never created.
        assertEquals("Created empty faction Red Team\nFactions: Red Team\nLeader: None\nOfficer: None\nMember: None\n"
                + "A player is required to run this command here", printed);
        // The server checked is the one ModHost started, found through the lifecycle hooks.
        assertFalse(FactionData.get(ServerLifecycleHooks.getCurrentServer()).hasFaction("Blue"));
    }

    private ServerPlayer join(String name) {
        return test.join(name, new BlockPos(0, 64, 0));
    }

    private boolean lights(BlockPos pos, String title) {
        // Places an active anchor titled with the name and returns whether the block's ACTIVE
        // state came on.
        test.activeAnchor(pos, title, 2);
        return test.state(pos).getValue(ClaimAnchorBlock.ACTIVE);
    }

    private FactionData data() {
        return FactionData.get(test.server);
    }

    private Faction faction(String name) {
        return data().getFaction(name).orElseThrow();
    }

    /** Runs a typed line as the player and returns what it sent the player. */
    private String run(ServerPlayer player, String line) {
        // Counting the messages first lets only those sent by this command be returned.
        int before = player.getMessages().size();
        test.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        List<Component> sent = player.getMessages();
        // Messages are joined with newlines; the result is an empty string if none were sent.
        return String.join("\n", sent.subList(before, sent.size()).stream().map(Component::getString).toList());
    }

    /** Runs a typed line on the server console and returns what it printed. */
    private String console(String line) throws Exception {
        return printed(() -> test.server.getCommands().performPrefixedCommand(test.server.createCommandSourceStack(), line));
    }

    private static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            // Output is captured with auto-flush in UTF-8 and restored in finally, even if the
            // action throws.
            System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
            action.run();
        } finally {
            System.setOut(out);
        }
        // The captured text is stripped so a trailing newline does not break the comparisons.
        return captured.toString(StandardCharsets.UTF_8).strip();
    }

    /**
     * Unlike Runnable, this lets the action throw checked exceptions.
     */
    private interface Action {
        void run() throws Exception;
    }

    private static Component lastMessage(ServerPlayer player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    private static ClickEvent click(Component message, String part) {
        // Takes the first sibling whose text equals the label and throws if there is none.
        return message.getSiblings().stream().filter(sibling -> sibling.getString().equals(part))
                .findFirst().orElseThrow().getStyle().getClickEvent();
    }
}
