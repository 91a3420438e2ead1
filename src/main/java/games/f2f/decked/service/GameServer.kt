/*
 * Runs the host side of a card game as a state machine on a background thread. Callers set
 * targetState, and runLoop drives the server through seeking, inviting, accepting, sharing,
 * dealing and playing. Each phase exchanges MessageCodec messages over socket channels, and some
 * phases chain straight to the next by setting targetState themselves. During play a single lock,
 * held in currentPlayer, decides which player may apply actions to the shared Game. A timer
 * revokes a lock granted on request if its holder does not act within 15 seconds. startSharing
 * must follow startInviting, and dealing must run before startPlaying.
 */
package games.f2f.decked.service

import android.util.Log
import app.ads.PointF
import app.model.Avatar
import app.model.CollectAction
import app.model.CollectLabelAction
import app.model.DealAction
import app.model.Game
import app.model.GameAction
import app.model.Location
import app.model.Move
import app.model.MoveToDeckAction
import app.model.Pack
import app.model.PackSource
import app.model.ShuffleAction
import app.protocol.AcceptMessage
import app.protocol.DeclineMessage
import app.protocol.InviteMessage
import app.protocol.MessageCodec
import app.protocol.ReleaseLockMessage
import app.protocol.ReportLockMessage
import app.protocol.RequestLockMessage
import app.protocol.RevokeLockMessage
import app.protocol.SendPackMessage
import app.protocol.SendPlayersMessage
import app.protocol.SubmitActionMessage
import app.protocol.UpdateStateMessage
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.util.Timer
import java.util.TimerTask

/**
 * Owns the seat list, the connected players and spectators, and the Game built during sharing.
 */
class GameServer(val pack: Pack,
                 private val packResource: PackSource,
                 dealer: PlayerConnection,
                 private val service: DeckedService) {
    /**
     * Candidate seats keyed by unique name; a seat whose role is NONE is skipped when inviting and
     * accepting.
     */
    val seats = ArrayList<Seat>(0)
    /**
     * The dealer always stays at index 0; accepted PLAY seats are appended in the order they
     * accept, and that order becomes the avatar order in Game.
     */
    val players = arrayListOf(dealer)
    private val spectators = ArrayList<PlayerConnection>()
    private lateinit var serverThread: ServerThread
    /**
     * The phase the loop last entered. targetState is the phase callers request. Both are volatile
     * because callers write them from other threads while the server thread reads them.
     */
    @Volatile private var state = ServerState.CREATED
    @Volatile private var targetState = state
    private lateinit var game: Game
    private lateinit var selector: Selector
    private var renderer: Refreshable? = null

    /**
     * Holder of the action lock; null means the lock is free.
     */
    private var currentPlayer: PlayerConnection? = null
    private var timeoutTimer: Timer? = null

    enum class ServerState {
        /**
         * Declaration order matters because runLoop keeps running only while state is below
         * EXITING.
         */
        CREATED, SEEKING, INVITING, ACCEPTING, SHARING, DEALING, PLAYING, EXITING
    }

    fun onIdle() {
    }

    fun setRenderer(newRenderer: Refreshable?) {
        renderer = newRenderer
    }

    /**
     * The first seat with a given name wins; a later duplicate is logged and ignored.
     */
    fun addSeat(name: String, host: String, port: Int) {
        for (seat in seats) {
            if (name == seat.name) {
                Log.i("Server", "duplicate name found: $name")
                return
            }
        }

        seats.add(Seat(name, host, port))
        render()
    }

    fun startInviting() {
        // No selector wakeup is needed here because after seek the loop only sleeps and polls each
        // second.
        targetState = ServerState.INVITING
    }

    fun startPlaying() {
        targetState = ServerState.PLAYING
        // Wakes the blocking select in dealCards so its loop sees the new target and returns.
        selector.wakeup()
    }

    fun isDealing(): Boolean {
        return state == ServerState.DEALING
    }

    /**
     * Polls every 100 ms until acceptPlayers has opened its selector and set ACCEPTING, so the
     * wakeup below reaches a live selector. It blocks the calling thread until then.
     */
    fun startSharing() {
        while (state != ServerState.ACCEPTING)
            Thread.sleep(100)

        targetState = ServerState.SHARING
        selector.wakeup()
    }

    fun advanceGame() {
        game.setUpStandardGame()
    }

    fun start() {
        serverThread = ServerThread(this)
        // Set before the thread starts so the first loop pass runs seek.
        targetState = ServerState.SEEKING
        serverThread.start()
    }

    private inner class ServerThread(private val owner: GameServer) : Thread() {
        override fun run() {
            owner.runLoop()
        }
    }

    /**
     * When state equals targetState, the loop sleeps a second and checks again; otherwise it runs
     * the target phase, which sets state itself. For example, after start the state is CREATED and
     * the target is SEEKING, so seek runs once and the loop then idles until startInviting.
     * EXITING only copies the target into state, which ends the loop.
     */
    private fun runLoop() {
        while (state >= ServerState.CREATED && state < ServerState.EXITING) {
            if (state == targetState) {
                Thread.sleep(1000)
            } else when (targetState) {
                ServerState.SEEKING -> seek()
                ServerState.INVITING -> invitePlayers()
                ServerState.ACCEPTING -> acceptPlayers()
                ServerState.SHARING -> shareGame()
                ServerState.DEALING -> dealCards()
                ServerState.PLAYING -> playGame()
                ServerState.EXITING -> state = targetState
                else -> {
                }
            }
        }
    }

    private fun seek() {
        Log.i("Server", "seeking")
        state = ServerState.SEEKING
        service.startDiscovery()
    }

    private fun invitePlayers() {
        Log.i("Server", "inviting")
        val dealer = players[0]
        for (seat in seats) {
            // Only seats given a role that are not yet connected are contacted, so a repeated
            // invite pass does not reopen channels.
            if (seat.role != Seat.Role.NONE && seat.channel == null) {
                try {
                    seat.channel = SocketChannel.open(InetSocketAddress(
                            InetAddress.getByName(seat.host), seat.port))
                } catch (e: IOException) {
                    // An unreachable seat is not invited and goes back to the candidates.
                    Log.i("Server", "unable to reach ${seat.name}: ${e.message}")
                    // Resetting the role keeps acceptPlayers from registering this seat's null
                    // channel.
                    seat.role = Seat.Role.NONE
                    continue
                }

                val invite = InviteMessage()
                invite.fromPlayerAndRole(dealer, seat.role)
                // The invite is written while the channel is still in blocking mode.
                MessageCodec.writeMessage(invite, seat.channel!!)
            }
        }

        // Chains into accepting without any caller action.
        targetState = ServerState.ACCEPTING
    }

    private fun acceptPlayers() {
        Log.i("Server", "accepting")
        service.stopDiscovery()

        // A fresh selector is opened here, which is what startSharing waits on before it calls
        // wakeup.
        selector = Selector.open()
        state = ServerState.ACCEPTING

        // Channels must be non-blocking before they can be registered with the selector.
        for (seat in seats.filter { seat -> (seat.role != Seat.Role.NONE) }) {
            seat.channel!!.configureBlocking(false)
            seat.channel!!.register(selector, SelectionKey.OP_READ)
        }

        // Runs until startSharing changes the target and wakes select; a wakeup returns a count of
        // 0, so the loop re-checks the target and exits.
        while (targetState == ServerState.ACCEPTING) {
            if (selector.isOpen) {
                val count = selector.select()
                if (count > 0) {
                    val keys = selector.selectedKeys()

                    processAcceptKeys(keys)
                }
            }
        }

        selector.close()
    }

    private fun shareGame() {
        Log.i("Server", "sharing")
        state = ServerState.SHARING

        // Avatars follow the players order, so the dealer is first.
        val avatars = ArrayList<Avatar>(players.size)
        for (player in players)
            avatars.add(Avatar(player.name, player.avatar))
        game = Game(pack, avatars)

        // When the pack defines no locations, one gathered location holding every card is created
        // so later collect and deal actions have a source.
        if (game.locations.size == 0) {
            game.locations.add(Location("thePack", null, Location.Visibility.PACK, PointF(), Location.Spread.GATHERED))
            game.locations[0].addCards(game.pack.cards)
        }

        val sendPack = SendPackMessage()
        sendPack.fromPack(packResource)

        val sendPlayers = SendPlayersMessage()
        sendPlayers.setPlayers(this.players)

        // Every player and then every spectator receives the pack followed by the player list, in
        // that order.
        for (player in this.players) {
            MessageCodec.writeMessage(sendPack, player.channels.outgoing)
            MessageCodec.writeMessage(sendPlayers, player.channels.outgoing)
        }
        for (player in spectators) {
            MessageCodec.writeMessage(sendPack, player.channels.outgoing)
            MessageCodec.writeMessage(sendPlayers, player.channels.outgoing)
        }

        // Chains into dealing without any caller action.
        targetState = ServerState.DEALING
    }

    private fun dealCards() {
        Log.i("Server", "dealing")
        // The first key of cardIndexes names the deck that is collected and shuffled before
        // dealing starts.
        val defaultDeckName = if (pack.cardIndexes != null) pack.cardIndexes!!.keys.toList()[0] else ""
        CollectLabelAction(defaultDeckName).apply(game)
        ShuffleAction().apply(game)
        broadcastLog("Deck contains $defaultDeckName")
        state = ServerState.DEALING

        // The dealer holds the lock for the whole dealing phase with no timeout, so only the
        // dealer's channel is registered below.
        currentPlayer = players[0]
        val report = ReportLockMessage()
        report.fromPlayer(currentPlayer!!)
        MessageCodec.writeMessage(report, players[0].channels.outgoing)

        selector = Selector.open()
        players[0].channels.incoming.configureBlocking(false)
        players[0].channels.incoming.register(selector, SelectionKey.OP_READ)

        // Runs until startPlaying changes the target and wakes select.
        while (targetState == ServerState.DEALING) {
            if (selector.isOpen) {
                val count = selector.select()
                if (count > 0) {
                    val keys = selector.selectedKeys()

                    processDealKeys(keys)
                }
            }
        }

        selector.close()
    }

    private fun processDealKeys(keys: MutableSet<SelectionKey>) {
        val i = keys.iterator()
        while (i.hasNext()) {
            val key = i.next()
            if (key.isReadable) {
                val channel = key.channel()
                // The sender is identified by its channel, and a message counts only if its name
                // matches that sender, so one player cannot act under another's name.
                val sender = players.find { it.channels.incoming == channel }
                val msg = MessageCodec.readMessage(channel)
                if (msg is SubmitActionMessage && sender?.name == msg.name) {
                    // The state is DEALING here, so onSubmitAction applies the action and leaves
                    // the dealer holding the lock.
                    onSubmitAction(msg.name, msg.action)
                    broadcastLog(when (msg.action) {
                        is Move -> "Deal to ${(msg.action as Move).zone?.name ?: "table"}"
                        is DealAction -> "Standard deal: ${(msg.action as DealAction).method}"
                        is CollectAction -> "Recall deal"
                        is MoveToDeckAction -> "Gathering ${(msg.action as MoveToDeckAction).label}"
                        is CollectLabelAction -> "Dealing from ${(msg.action as CollectLabelAction).label}"
                        is ShuffleAction -> "Shuffling"
                        else -> "???"
                    })
                } else if (msg is RequestLockMessage && sender?.name == msg.name)
                    onRequestLock(msg.name)
            }
            // Removed from the selected set so the same key is not handled again after the next
            // select.
            i.remove()
        }
    }

    /**
     * Each update carries the text together with every location, so receivers get the current
     * table along with the message.
     */
    private fun broadcastLog(text: String) {
        val update = UpdateStateMessage()
        update.setMessageAndLocations(text, game.locations)
        for (player in players)
            MessageCodec.writeMessage(update, player.channels.outgoing)
        for (player in spectators)
            MessageCodec.writeMessage(update, player.channels.outgoing)
    }

    /**
     * If the lock is free, the requester gets it and a 15 second timer starts. The reply always
     * names the current holder: if A holds the lock and B asks, B receives a report naming A.
     */
    private fun onRequestLock(name: String) {
        Log.i("Server", "onRequestLock($name)")
        val player = players.find { it.name == name }!!
        if (currentPlayer == null) {
            currentPlayer = player
            // The lock is revoked if its holder does not act within 15 seconds
            timeoutTimer?.cancel()
            // java.util.Timer runs its task on its own thread, separate from the server loop.
            timeoutTimer = Timer()
            timeoutTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    val revoke = RevokeLockMessage()
                    revoke.setRevoked(true)
                    MessageCodec.writeMessage(revoke, currentPlayer!!.channels.outgoing)
                    // After the revoke is sent, the lock is free for the next requester.
                    currentPlayer = null
                }
            }, 15000)
        }
        Log.i("Server", "Sending ReportLockMessage(${currentPlayer?.name})")
        val report = ReportLockMessage()
        report.fromPlayer(currentPlayer!!)
        MessageCodec.writeMessage(report, player.channels.outgoing)
    }

    /**
     * The action is applied only when the named player holds the lock. In PLAYING the lock is
     * released after each action; in DEALING the dealer keeps it.
     */
    private fun onSubmitAction(name: String, action: GameAction) {
        Log.i("Server", "onSubmitAction($name, $action)")
        val player = players.find { it.name == name }!!
        if (player == currentPlayer) {
            timeoutTimer?.cancel()
            action.apply(game)
            if (state == ServerState.PLAYING) {
                MessageCodec.writeMessage(RevokeLockMessage(), currentPlayer!!.channels.outgoing)
                currentPlayer = null
            }
        }
    }

    private fun playGame() {
        Log.i("Server", "playing")
        state = ServerState.PLAYING

        // Ends the dealer's lock from the dealing phase so the lock starts out free.
        MessageCodec.writeMessage(RevokeLockMessage(), currentPlayer!!.channels.outgoing)
        currentPlayer = null

        selector = Selector.open()
        // Only players are registered, so spectators can receive updates but are never read from.
        for (player in players) {
            player.channels.incoming.configureBlocking(false)
            player.channels.incoming.register(selector, SelectionKey.OP_READ)
        }
        broadcastLog("playing")

        while (targetState == ServerState.PLAYING) {
            if (selector.isOpen) {
                val count = selector.select()
                if (count > 0) {
                    val keys = selector.selectedKeys()

                    processPlayKeys(keys)
                }
            }
        }
    }

    private fun processPlayKeys(keys: MutableSet<SelectionKey>) {
        val i = keys.iterator()
        while (i.hasNext()) {
            val key = i.next()
            if (key.isReadable) {
                val channel = key.channel()
                val sender = players.find { it.channels.incoming == channel }
                val msg = MessageCodec.readMessage(channel)
                if (msg is ReleaseLockMessage) {
                    // Only the holder, speaking on its own channel, can release the lock; the
                    // cancel stops the pending revoke.
                    if (currentPlayer?.name == msg.name && sender?.name == msg.name) {
                        timeoutTimer?.cancel()
                        currentPlayer = null
                    }
                } else if (msg is RequestLockMessage && sender?.name == msg.name)
                    onRequestLock(msg.name)
                else if (msg is SubmitActionMessage && sender?.name == msg.name && sender == currentPlayer) {
                    onSubmitAction(msg.name, msg.action)
                    broadcastLog(when (msg.action) {
                        is Move -> "${(msg.action as Move).zone?.name} played ${(msg.action as Move).stepCount()}"
                        is CollectAction -> "Game over!"
                        is MoveToDeckAction -> "Gathering ${(msg.action as MoveToDeckAction).label}"
                        is CollectLabelAction -> "Dealing from ${(msg.action as CollectLabelAction).label}"
                        is ShuffleAction -> "Shuffling"
                        else -> "???"
                    })
                }
            }
            // Clears the handled key from the selected set, as in processDealKeys.
            i.remove()
        }
    }

    /**
     * The seat is found by the name in the AcceptMessage and takes the channel the message arrived
     * on; its role decides whether it joins players or spectators.
     */
    private fun acceptSeat(name: String, avatar: ByteArray, channel: SocketChannel) {
        val seat = seats.find { it.name == name }!!
        seat.setAvatar(avatar)
        seat.setReady(true)
        seat.channel = channel
        when (seat.role) {
            Seat.Role.PLAY -> players.add(PlayerConnection(seat, seat.channel!!))
            Seat.Role.WATCH -> spectators.add(PlayerConnection(seat, seat.channel!!))
            else -> { }
        }
    }

    /**
     * An accept marks the seat ready and connects it. A decline removes the seat and closes its
     * channel, which also cancels the channel's selector key.
     */
    private fun processAcceptKeys(keys: MutableSet<SelectionKey>) {
        val i = keys.iterator()
        while (i.hasNext()) {
            val key = i.next()
            if (key.isReadable) {
                val msg = MessageCodec.readMessage(key.channel())
                if (msg is AcceptMessage) {
                    acceptSeat(msg.name, msg.avatar, key.channel() as SocketChannel)
                }
                else if (msg is DeclineMessage) {
                    val seat = seats.firstOrNull { it.name == msg.name }
                    if (seat != null)
                        seats.remove(seat)
                    key.channel().close()
                }
                // Refreshes the view after every readable key, whether or not a known message
                // arrived.
                render()
            }
            i.remove()
        }
    }

    /**
     * Does nothing when no renderer is set.
     */
    private fun render() {
        Log.d("Server", "render")
        if (renderer != null)
            renderer!!.refresh()
    }

    companion object
}
