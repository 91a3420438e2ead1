/*
 * Runs the client side of a game session on a background loop thread that moves through the
 * ClientState phases. startLoop sets pendingState and starts the thread. Each phase method records
 * its phase in state and, when done, writes the next phase into pendingState, which stateLoop
 * dispatches on. Seeking collects one Table per incoming connection until chooseHost picks a host,
 * joining answers every peer, loading waits for a pack and a player list, and playing applies host
 * messages to seat. hasLock and monitor are shared between the loop thread and callers of isSeated
 * and submitAction.
 */
package games.f2f.decked.service

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.model.Avatar
import app.model.Game
import app.model.GameAction
import app.model.Pack
import app.protocol.AcceptMessage
import app.protocol.DeclineMessage
import app.protocol.InviteMessage
import app.protocol.MessageCodec
import app.protocol.ReportLockMessage
import app.protocol.RequestLockMessage
import app.protocol.RevokeLockMessage
import app.protocol.SendPackMessage
import app.protocol.SendPlayersMessage
import app.protocol.SubmitActionMessage
import app.protocol.UpdateStateMessage
import games.f2f.decked.done.R
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import java.util.zip.ZipInputStream

class ClientSession(private val player: Avatar, private val service: DeckedService, private val context: Context) : Participant
{

    // Keep EXITING last, because stateLoop compares phases with >= and < to decide when to stop.
    enum class ClientState { CREATED, SEEKING, JOINING, LOADING, PLAYING, EXITING}

    // Refreshed from the loop thread whenever peers, seat or the game text change; if it is null,
    // rendering is skipped.
    var renderer : Refreshable? = null
    fun isPlaying(): Boolean { return state == ClientState.PLAYING }

    private lateinit var selector : Selector
    private lateinit var listenerChannel: ServerSocketChannel
    // Stays -1 until seek binds the listener.
    private var port = -1
    private var hasLock = false
    private var state = ClientState.CREATED
    private var pendingState = ClientState.CREATED
    // Filled in accept order while seeking, so the index passed to chooseHost means the n-th
    // accepted connection.
    val peers = ArrayList<Table>(0)
    // The loop thread notifies this monitor on each ReportLockMessage, and isSeated waits on it.
    private val monitor = Object()
    private var host: Table? = null

    // pendingState is written before thread.start, so the new thread sees the requested first
    // phase.
    fun startLoop(initialState : ClientState = ClientState.SEEKING)
    {
        thread = LoopThread(this)
        pendingState = initialState
        thread.start()
    }

    private var seat: Game? = null
    override fun getPlayer() = player
    override fun getSeat() = seat
    // Valid only after loadGame has built seat; true when this player's name matches the game's
    // first player.
    override fun isActive() = player.name == seat!!.players[0].name
    fun getHost() = host
    // Returns NONE until a host table is set.
    override fun getRole() = host?.role ?: Seat.Role.NONE

    private lateinit var thread: LoopThread

    // Each pass calls the method for pendingState, which blocks until that phase hands off; the
    // loop ends once a pass sets state to EXITING.
    private fun stateLoop()
    {
        while (state >= ClientState.CREATED && state < ClientState.EXITING) {
            if (state == pendingState) Log.e("Client", "How did I get here?")
            when (pendingState) {
                ClientState.SEEKING -> seek()
                ClientState.JOINING -> joinPeers()
                ClientState.LOADING -> loadGame()
                ClientState.PLAYING -> play()
                ClientState.EXITING -> state = pendingState
                else -> { }
            }
        }
    }

    private fun seek()
    {
        Log.i("Client","seeking")
        try {
            listenerChannel = ServerSocketChannel.open()
            listenerChannel.configureBlocking(false)
            val socket = listenerChannel.socket()
            socket.reuseAddress = true
            // Binding to null picks a free local port, which is then advertised under the player's
            // name.
            socket.bind(null)
            port = socket.localPort
            service.advertise(port,player.name)
            state = ClientState.SEEKING
            selector = Selector.open()
            listenerChannel.register(selector, SelectionKey.OP_ACCEPT)
            Log.d("Client", "listenerChannel created, awaiting connection on port:$port")
            // chooseHost runs on another thread, changes pendingState and closes the selector.
            // Closing the selector wakes the blocked select, so this condition is checked again.
            while (pendingState == ClientState.SEEKING) {
                if (selector.isOpen && selector.select() > 0) {
                    val readyKeys = selector.selectedKeys()
                    handleSelectedKeys(listenerChannel, readyKeys)
                }
            }
        } catch (e: IOException) {
            Log.d("Client", "Unable to start listenerChannel")
            // With no listener or a lost peer there is no host to join, so the loop ends.
            pendingState = ClientState.EXITING
            return
        } finally {
            // Only the listener is closed here, so the accepted peer channels stay open for
            // joinPeers.
            if (::listenerChannel.isInitialized) listenerChannel.close()
        }
        pendingState = ClientState.JOINING
    }

    // Registers each accepted channel for reading on the same selector and tracks it as a new
    // Table. A readable key carrying an InviteMessage sets that table's name and role; any other
    // message read here is dropped.
    private fun handleSelectedKeys(listener: ServerSocketChannel, keys: MutableSet<SelectionKey>) {
        val iter = keys.iterator()
        while (iter.hasNext()) {
            val skey = iter.next()
            if (skey.isAcceptable) {
                val channel = listener.accept()
                channel.configureBlocking(false)
                channel.register(skey.selector(), SelectionKey.OP_READ)
                peers.add(Table(channel))
            } else if (skey.isReadable) {
                val channel = skey.channel()
                val message = MessageCodec.readMessage(channel)
                if (message is InviteMessage) {
                    val table = peers.find { i -> i.channels.incoming == channel }!!
                    table.name = message.name
                    table.role = message.role
                    render()
                }
            }
            // Removing each handled key keeps the next select from reporting it again.
            iter.remove()
        }
    }

    fun setHost(table: Table?) {
        host = table
    }

    fun chooseHost(index: Int) {
        host = peers[index]
        // Closing the selector also deregisters the peer channels, which loadGame needs before it
        // can switch the host channel to blocking mode.
        selector.close()
        pendingState = ClientState.JOINING
    }

    private fun joinPeers() {
        Log.i("Client","joining")
        state = ClientState.JOINING
        // For example, with three peers and the second chosen, that peer gets one accept and the
        // other two get declines, and their outgoing channels are closed.
        for (peer in peers) {
            val response = if (peer == host) AcceptMessage().apply {
                fromPlayer(player)
            } else DeclineMessage().apply { fromPlayer(player) }
            MessageCodec.writeMessage(response, peer.channels.outgoing)
            if (peer != host) peer.channels.outgoing.close()
        }
        pendingState = ClientState.LOADING
    }

    private fun loadGame() {
        Log.i("Client","loading")
        state = ClientState.LOADING
        host!!.channels.incoming.configureBlocking(true)
        var pack: Pack? = null
        var players: List<Avatar>? = null
        // Pack and player messages may arrive in either order, and the loop ends only once both
        // are set. Lock reports are still applied meanwhile.
        while (pack == null || players == null) {
            val message = MessageCodec.readMessage(host!!.channels.incoming)
            if(message is SendPackMessage)
               // A pack named "StandardPack" is unpacked from the bundled raw resource, ignoring
               // the message's bytes; any other pack is unpacked from those bytes.
               pack = DeckedService.unpack(message.name,
                    if(message.name == "StandardPack")
                        ZipInputStream(context.resources.openRawResource(R.raw.standardpack))
                    else
                        ZipInputStream(ByteArrayInputStream(message.raw))
                )
            else if (message is SendPlayersMessage)
                players = message.getPlayers()
            else if(message is ReportLockMessage)
            {
                synchronized(monitor) {
                    hasLock = message.name == player.name
                    monitor.notify()
                }
            }
            else Log.i("Client","loading: Null message received")
        }
        seat = Game(pack!!, players as ArrayList<Avatar>)
        render()
        pendingState = ClientState.PLAYING
    }

    private fun play() {
        Log.i("Client","playing")
        state = ClientState.PLAYING
        // Lock reports and non-revoking RevokeLockMessages change nothing on screen, so they skip
        // the render at the bottom of the loop.
        while (state == ClientState.PLAYING) {
            val message = MessageCodec.readMessage(host!!.channels.incoming)
            if(message is ReportLockMessage)
            {
                synchronized(monitor) {
                    hasLock = message.name == player.name
                    monitor.notify()
                }
                continue
            }
            else if(message is RevokeLockMessage)
            {
                Log.i("Client", "RevokeLockMessage received" + if (message.isRevoked) ": timedOut" else "")
                hasLock = false
                if (message.isRevoked)
                    // Setting this text on a revocation lets the render below show it.
                    seat!!.text = "RevokeLock"
                else
                    continue
            } else if (message is UpdateStateMessage)
                seat!!.applyState(message,player)
            else {
                Log.i("Client","loading: Null message received")
                continue
            }
            render()
        }
    }

    private fun render()
    {
        Log.d("Client","render " + state.name)
        renderer?.refresh()
    }

    // Asks the host for the lock if not held, then waits briefly for its report.
    override fun isSeated() : Boolean {
            if(!hasLock) {
                // The request is written on a separate thread, not the caller's. The reply arrives
                // as a ReportLockMessage handled by the loop thread.
                Thread {
                    MessageCodec.writeMessage(
                        RequestLockMessage().apply { fromPlayer(player) },
                        host!!.channels.outgoing
                    )
                }.start()
                synchronized(monitor) {
                    // Waits at most 500 ms; if no report arrives in that time, hasLock stays
                    // false.
                    monitor.wait(500)
                }
            }
            return hasLock
    }

    override fun submitAction(action: GameAction) {
        Log.i("Client", "submitAction($action) ${if (!hasLock) "NO LOCK!!!" else ""}")
        // Writes on a separate thread only while the lock is held. Without the lock the action is
        // dropped and a lock_expired toast is shown.
        if (hasLock) {
            val message = SubmitActionMessage().apply { setPlayerAndAction(player, action) }
            Thread {
                MessageCodec.writeMessage(
                    message,
                    host!!.channels.outgoing
                )
            }.start()
        }
        else
            Toast.makeText(context,R.string.lock_expired,Toast.LENGTH_LONG).show()
    }

    // Runs the private stateLoop on its own thread.
    private class LoopThread(private val owner: ClientSession) : Thread()
    {
        override fun run() {
            owner.stateLoop()
        }
    }

    companion object
}
