/*
 * Sends each message type through MessageCodec over an in-process pipe and checks that the same
 * class comes back with its fields, including location snapshots and every kind of game action.
 * Two more tests feed hand-written headers to readMessage. Three malformed ones must raise
 * MessageException. Streams closed partway through a frame must raise EOFException instead of
 * waiting for more bytes.
 */
package app.protocol;

import static org.junit.Assert.*;

import app.ads.PointF;
import app.model.*;
import games.f2f.decked.service.Seat;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.Arrays;
import org.junit.Test;

public class MessageCodecTest {

    /**
     * Writer and reader share one thread, so the whole encoded message must fit in the pipe's
     * buffer before readMessage starts; the messages here are small. The class check runs for
     * every message, so even field-less ones such as RenderMessage are covered.
     */
    private static Message roundTrip(Message sent) throws Exception {
        Pipe pipe = Pipe.open();
        MessageCodec.writeMessage(sent, pipe.sink());
        Message read = MessageCodec.readMessage(pipe.source());
        assertEquals(sent.getClass(), read.getClass());
        return read;
    }

    @Test
    public void everyMessageTypeIsReadBackWithItsFields() throws Exception {
        // The avatar bytes include '|', the separator seen in the frame headers below, to show
        // that binary fields are not split on it.
        Avatar ann = new Avatar("Ann", new byte[]{1, '|', 3});
        InviteMessage invite = (InviteMessage) roundTrip(new InviteMessage().fromPlayerAndRole(ann, Seat.Role.WATCH));
        assertEquals("Ann", invite.name);
        assertEquals(Seat.Role.WATCH, invite.role);
        AcceptMessage accept = (AcceptMessage) roundTrip(new AcceptMessage().fromPlayer(ann));
        assertEquals("Ann", accept.name);
        assertArrayEquals(ann.getAvatar(), accept.avatar);
        assertEquals("Ann", ((DeclineMessage) roundTrip(new DeclineMessage().fromPlayer(ann))).name);
        roundTrip(new RenderMessage());
        SendPlayersMessage players = (SendPlayersMessage) roundTrip(
                new SendPlayersMessage().setPlayers(Arrays.asList(ann, new Avatar("Bob", new byte[]{9}))));
        assertEquals(2, players.getPlayers().size());
        assertEquals("Bob", players.getPlayers().get(1).getName());
        assertArrayEquals(new byte[]{9}, players.getPlayers().get(1).getAvatar());
        assertArrayEquals(ann.getAvatar(), players.getPlayers().get(0).getAvatar());
        SendPackMessage pack = new SendPackMessage();
        pack.name = "Mine";
        // Like the avatar, raw holds a '|' and a zero byte, and it must come back byte for byte.
        pack.raw = new byte[]{'|', 0, 7};
        SendPackMessage packRead = (SendPackMessage) roundTrip(pack);
        assertEquals("Mine", packRead.name);
        assertArrayEquals(pack.raw, packRead.raw);
        assertEquals("Ann", ((RequestLockMessage) roundTrip(new RequestLockMessage().fromPlayer(ann))).name);
        // The message is filled through setText yet read back through name, so the two reach the
        // same field.
        assertEquals("Ann", ((ReleaseLockMessage) roundTrip(new ReleaseLockMessage().setText("Ann"))).name);
        assertEquals("Ann", ((ReportLockMessage) roundTrip(new ReportLockMessage().fromPlayer(ann))).name);
        assertTrue(((RevokeLockMessage) roundTrip(new RevokeLockMessage().setRevoked(true))).isRevoked());

        // The location carries an owner, a fractional and negative coordinate, and a spread, all
        // of which the snapshot must keep.
        Location lane = new Location("l1", ann, Location.Visibility.HAND, new PointF(1.5f, -2f), Location.Spread.EAST);
        Pack standard = new StandardPack();
        // Card 5 gets face up and spin west, which prints as "UW"; card 9 keeps the default
        // attributes.
        lane.addCard(standard.getCard(5), new CardAttributes(CardAttributes.Face.UP, CardAttributes.Spin.WEST));
        lane.addCard(standard.getCard(9), new CardAttributes());
        UpdateStateMessage state = (UpdateStateMessage) roundTrip(
                new UpdateStateMessage().setMessageAndLocations("dealt", Arrays.asList(lane, new Location("theDeck"))));
        assertEquals("dealt", state.message);
        assertEquals(2, state.locations.size());
        // Locations come back as MoveSnapshot objects, not Location, with the owner reduced to the
        // owner's name.
        MoveSnapshot snap = state.locations.get(0);
        assertEquals("l1", snap.getLabel());
        assertEquals("Ann", snap.getOwner());
        assertEquals(Location.Visibility.HAND, snap.getVisibility());
        assertEquals(Location.Spread.EAST, snap.getSpread());
        assertEquals(new PointF(1.5f, -2f), snap.getCoordinates());
        // Index 9 at position 1 shows that card order within a location survives.
        assertEquals(9, snap.getContents().get(1).getIndex());
        assertEquals("UW", snap.getContents().get(0).getAttributes().toString());
        assertEquals(0, state.locations.get(1).getContents().size());
    }

    @Test
    public void submittedActionsKeepTheirKindAndFields() throws Exception {
        Avatar bob = new Avatar("Bob");
        // Every field of the move is set except the target, which must therefore read back as
        // null.
        Move move = new Move();
        move.setSource(new Location("l3"));
        // Face down with spin south prints as "DS".
        move.getSteps().add(new MoveStep(7, new CardAttributes(CardAttributes.Face.DOWN, CardAttributes.Spin.SOUTH)));
        move.getSteps().add(new MoveStep(12, new CardAttributes()));
        move.setZone(bob);
        move.setVisibility(Location.Visibility.COMMON);
        move.getCoordinates().setLocation(40f, 60f);
        move.setAlignment(Location.Place.BOTTOM);
        move.setSpread(Location.Spread.NORTH);
        SubmitActionMessage read = (SubmitActionMessage) roundTrip(new SubmitActionMessage().setPlayerAndAction(bob, move));
        assertEquals("Bob", read.name);
        Move got = (Move) read.action;
        assertEquals("l3", got.getSource().getLabel());
        assertEquals(2, got.stepCount());
        assertEquals(12, got.getSteps().get(1).getIndex());
        assertEquals("DS", got.getSteps().get(0).getAttributes().toString());
        assertNull(got.getTarget());
        assertEquals("Bob", got.getZone().getName());
        assertEquals(Location.Visibility.COMMON, got.getVisibility());
        assertEquals(new PointF(40f, 60f), got.getCoordinates());
        assertEquals(Location.Place.BOTTOM, got.getAlignment());
        assertEquals(Location.Spread.NORTH, got.getSpread());

        // The remaining action kinds go through the same message type; for CollectAction and
        // ShuffleAction only the class is checked, and for the other three their string field.
        GameAction[] actions = {new DealAction("deck with jokers"), new CollectAction(), new MoveToDeckAction("hearts"),
                new CollectLabelAction("spades"), new ShuffleAction()};
        GameAction[] back = new GameAction[actions.length];
        for (int i = 0; i < actions.length; i++) {
            back[i] = ((SubmitActionMessage) roundTrip(new SubmitActionMessage().setPlayerAndAction(bob, actions[i]))).action;
            assertEquals(actions[i].getClass(), back[i].getClass());
        }
        assertEquals("deck with jokers", ((DealAction) back[0]).getMethod());
        assertEquals("hearts", ((MoveToDeckAction) back[2]).getLabel());
        assertEquals("spades", ((CollectLabelAction) back[3]).getLabel());
    }

    @Test
    public void badFramesThrowMessageException() throws Exception {
        // Each header departs from "decd|0|01|000000000|" in exactly one field: the leading tag,
        // the second field, or the third field.
        for (String header : new String[]{"xxxx|0|01|000000000|", "decd|1|01|000000000|", "decd|0|00|000000000|"}) {
            Pipe pipe = Pipe.open();
            // The header is small enough to be written in full before the read begins on the same
            // thread.
            pipe.sink().write(ByteBuffer.wrap(header.getBytes()));
            assertThrows(header, MessageException.class, () -> MessageCodec.readMessage(pipe.source()));
        }
    }

    /**
     * The timeout fails the test if readMessage blocks waiting for bytes that will never come
     * instead of throwing.
     */
    @Test(timeout = 10000)
    public void aPeerClosingMidFrameEndsTheRead() throws Exception {
        // The first stream stops right after two header fields; the second has a complete-looking
        // header but only three bytes after the last bar.
        for (String sent : new String[]{"decd|0|", "decd|0|01|000000009|Ann"}) {
            Pipe pipe = Pipe.open();
            pipe.sink().write(ByteBuffer.wrap(sent.getBytes()));
            // Closing the sink is what lets the reader reach end of stream.
            pipe.sink().close();
            assertThrows(sent, EOFException.class, () -> MessageCodec.readMessage(pipe.source()));
        }
    }
}
