/*
 * Android bound service that holds one game session: it loads the player's name and dealer or
 * player mode from shared preferences, keeps the chosen card pack, and in dealer mode connects a
 * local GameServer to the local ClientSession through two NIO pipes. Callers bind to reach the
 * instance through LocalBinder. initializeService must run before initializeServer or startGame,
 * because those need client and me. updatePack must run before initializeServer. The companion's
 * unpack extracts a zipped pack into a cache folder that onCreate creates and onDestroy deletes,
 * then parses its manifest into a Pack.
 */
package games.f2f.decked.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import app.model.Avatar
import app.model.Pack
import app.model.PackSource
import app.protocol.NsdHelper
import games.f2f.decked.done.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.Pipe
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class DeckedService : Service() {
    private lateinit var nsdHelper: NsdHelper
    private var client : ClientSession? = null
    private var server : GameServer? = null
    enum class Mode { DEALER, PLAYER }
    private var packSource : PackSource? = null
    private var cards : Pack? = null
    lateinit var mode : Mode

    public lateinit var me: Avatar

    companion object {
        /**
         * Assigned in onCreate, so calling unpack before any service instance is created throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var packCache: File

        // One cache folder serves every client in the process, so one unpack at a time.
        @Synchronized
        fun unpack (packName: String, zipIS: ZipInputStream): Pack {
            var cards : Pack
            try          {
                while (true) {
                    // nextEntry returns null after the last entry, and the elvis break ends the
                    // loop there.
                    val zipEntry : ZipEntry? = zipIS.nextEntry ?: break

                    val outfilename = (packCache.absolutePath + File.separator
                            + zipEntry!!.name)
                    // Skip entries whose path would leave the pack cache
                    if (!File(outfilename).canonicalPath
                                    .startsWith(packCache.canonicalPath + File.separator)) {
                        zipIS.closeEntry()
                        continue
                    }
                    val fileOutputStream = FileOutputStream(outfilename)

                    val BUFFER_SIZE = 1024

                    val data = ByteArray(BUFFER_SIZE)
                    var count: Int
                    // Copies the current entry in 1024-byte chunks until read returns -1 at the
                    // end of the entry, and use closes the file even if a read throws.
                    fileOutputStream.use {
                        count = zipIS.read(data)
                        while (count > 0) {
                            fileOutputStream.write(data, 0, count)
                            count = zipIS.read(data)
                        }
                    }

                    zipIS.closeEntry()
                }

                // The Pack is built only from the extracted file named manifest. If there is none,
                // the read throws IOException and the catch below returns an empty Pack.
                val infilename = (packCache.absolutePath + File.separator
                        + "manifest")
                val buffer: ByteArray
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val path = Paths.get(infilename)
                    buffer = Files.readAllBytes(path)
                } else {
                    val file = File(infilename)
                    // Below API 26 (O), the manifest goes into an array sized from the file
                    // length, cast to Int, through one buffered read.
                    buffer = ByteArray(file.length().toInt())
                    val fileInputStream = FileInputStream(file)
                    val bufferedInputStream = BufferedInputStream(fileInputStream)
                    bufferedInputStream.use { it.read(buffer, 0, buffer.size) }
                }
                cards = Pack.PARSER.parse(buffer)
                cards.fileName = packName
            } catch (e : IOException) {
                Log.e("DeckedService", "unpackPack: " + e.message)
                cards = Pack()
            } finally {
                zipIS.close()
            }
            return cards
        }
    }

    /**
     * Incremented on each onBind and decremented in onDestroy; it is only logged.
     */
    private var bindCount: Int = 0

    inner class LocalBinder : Binder() {
        fun getService(): DeckedService = this@DeckedService
    }

    private val binder = LocalBinder()

    /**
     * Returns the Wi-Fi SSID with a leading newline while the supplicant state maps to CONNECTED
     * or OBTAINING_IPADDR. Otherwise the result stays empty.
     */
    fun currentNetworkName (context: Context): String {
        var returnValue = ""
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled) {
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null) {
                val state = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState)
                if ((state == NetworkInfo.DetailedState.CONNECTED ||
                            state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        && wifiInfo.ssid != "<unknown ssid>") {
                    returnValue = "\n" + wifiInfo.ssid
                }
            }
        }

        return returnValue
    }

    fun startDiscovery() {
        nsdHelper.startDiscovery()
    }

    fun advertise(port: Int, name: String) {
        nsdHelper.registerService(port, name)
    }

    fun updatePack(packResource: PackSource) {
        // Reloads only when no pack is held or the source's pack has a different fileName. With
        // the same name, the current cards and packSource are kept.
        if (cards == null || packResource.getPack().fileName != cards!!.fileName) {
            cards = packResource.loadPack()
            packSource = packResource
        }
    }

    /**
     * Throws NullPointerException until initializeService has set client. getServer likewise
     * throws until initializeServer has built server.
     */
    fun getClient(): ClientSession {
        return client!!
    }

    fun getServer(): GameServer {
        return server!!
    }

    fun getPack(): Pack? {
        return cards
    }

    fun initializeServer() {
        Log.i("DeckedService", "initializeServer")
        // Kotlin assert only checks when JVM assertions are enabled, so a PLAYER mode usually
        // passes through unchecked.
        assert(mode == Mode.DEALER)

        // Only the first call builds the session. Later calls do nothing until initializeService
        // clears server.
        if (server == null) {
            // The two one-way pipes cross: dealerLink reads link2 and writes link1, and playerLink
            // reads link1 and writes link2, so each side reads what the other writes.
            val link1 = Pipe.open()
            val link2 = Pipe.open()

            val dealerLink = PlayerConnection(me, link2.source(), link1.sink())
            val playerLink = Table(me, link1.source(), link2.sink())

            // Needs updatePack to have run first, or the !! on cards or packSource throws.
            server = GameServer(cards!!, packSource!!, dealerLink, this)
            getClient().setHost(playerLink)
            getClient().startLoop(ClientSession.ClientState.LOADING)
            getServer().start()
        }
    }

    /**
     * Clears both sessions before building a new client, so the next initializeServer call builds
     * a fresh server. The name defaults to empty, and the mode defaults to DEALER.
     */
    fun initializeService() {
        Log.i("DeckedService", "initializeService")
        client = null
        server = null

        val sharedPreferences = getSharedPreferences(getString(R.string
                .preference_file_key), Context.MODE_PRIVATE)
        val name = sharedPreferences.getString(getString(R.string.name_key), "")
        val avatarData = Avatar.FACTORY.loadDefaultAvatar(this)
        me = Avatar(name!!, avatarData)

        client = ClientSession(me, this, applicationContext)

        val selectedMode = sharedPreferences.getString(getString(R.string.mode_key),
                Mode.DEALER.name)
        // valueOf throws IllegalArgumentException if the stored string is not a Mode name.
        mode = Mode.valueOf(selectedMode!!)
    }

    val cardsPack: Pack?
        get() = cards

    /**
     * Blocks the calling thread, polling every 100 ms until the server reports dealing, then
     * advances and starts play. If isDealing never becomes true, this never returns.
     */
    fun startGame() {
        initializeServer()
        getServer().startInviting()
        getServer().startSharing()
        getServer().onIdle()
        while (!getServer().isDealing()) {
            Thread.sleep(100)
        }
        getServer().advanceGame()
        getServer().startPlaying()
    }

    fun stopDiscovery() {
        nsdHelper.stopDiscovery()
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.i("DeckedService", "onBind " + bindCount)
        bindCount++
        return binder
    }

    override fun onCreate() {
        Log.i("DeckedService", "onCreate")
        nsdHelper = NsdHelper(this)
        // mkdir creates only the final pack folder, which is enough because cacheDir already
        // exists.
        packCache = File(applicationContext.cacheDir.absoluteFile, "pack")
        if (!packCache.exists()) {
            packCache.mkdir()
        }
    }

    override fun onDestroy() {
        Log.i("DeckedService", "onDestroy")
        bindCount--
        nsdHelper.unregisterService()
        // Removes the pack folder with every extracted file, so the next onCreate starts with an
        // empty cache.
        packCache.deleteRecursively()
    }
}
