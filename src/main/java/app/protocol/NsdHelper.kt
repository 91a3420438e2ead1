/*
 * Advertises this device and finds peers on the local network through Android's NsdManager, using
 * DNS-SD type "_http._tcp." and service names that start with "_decd". registerService advertises
 * a port under a name, and startDiscovery looks for peers. Each found service with the prefix,
 * other than this device's own, is resolved and handed to the DeckedService server as a seat.
 * Listeners are created fresh on each start and cleared on stop, so the start and stop calls may
 * be repeated. The context passed in must be the DeckedService, because resolved peers are added
 * through it.
 */
package app.protocol

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import games.f2f.decked.service.DeckedService

class NsdHelper(val context: Context) {

    private var serviceInfo: NsdServiceInfo? = null

    /**
     * Set by startDiscovery and nulled by stopDiscovery, which has to pass NsdManager the same
     * instance in order to stop it.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * Replaced before each resolve call.
     */
    private lateinit var resolveListener: NsdManager.ResolveListener
    /**
     * Set by registerService and nulled by unregisterService, which has to pass the same instance
     * to NsdManager.
     */
    private var registrationListener: NsdManager.RegistrationListener? = null
    /**
     * Starts as the bare prefix and becomes the requested name on registering. It is replaced by
     * the name the system actually registered, which is used to skip our own advertisement.
     */
    private var serviceName = "_decd"
    private val nsdManager: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

    fun startDiscovery() {
        // Stops any running discovery first, so only one discovery listener is active at a time.
        this.stopDiscovery()
        this.initDiscoveryListener()
        discoveryListener!!.also {
            // This is the same service type that registerService advertises, so peers running this
            // code are found.
            this.nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, it)
        }
    }

    fun registerService(port: Int, name: String) {
        // unregisterService also stops discovery, so a caller who needs both must call
        // startDiscovery after this.
        this.unregisterService()
        this.initRegistrationListener()
        // The name is stored here so that onServiceFound can skip this device's own advertisement
        // before onServiceRegistered reports the final name; for example, "Bob" gives "_decdBob".
        this.serviceName = "_decd" + name
        val serviceInfo = NsdServiceInfo().apply {
            this.port = port
            this.serviceName = "_decd" + name
            this.serviceType = "_http._tcp."
        }
        this.registrationListener!!.also {
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, it)
        }
    }

    fun stopDiscovery() {
        if (this.discoveryListener != null) {
            nsdManager.stopServiceDiscovery(this.discoveryListener!!)
            this.discoveryListener = null
        }
    }

    fun unregisterService() {
        // Unregistering also ends any running discovery.
        this.stopDiscovery()
        if (this.registrationListener != null) {
            this.nsdManager.unregisterService(this.registrationListener!!)
            this.registrationListener = null
        }
    }

    private fun initDiscoveryListener() {

        // Instantiate a new DiscoveryListener
        discoveryListener = object : NsdManager.DiscoveryListener {

            // Called as soon as service discovery begins.
            override fun onDiscoveryStarted(regType: String) {
                Log.d("NsdHelper", "Service discovery started")
            }

            override fun onServiceFound(service: NsdServiceInfo) {
                // A service was found! Do something with it.
                Log.d("NsdHelper", "Service discovery success $service")
                // The checks run in order: wrong type, this device's own name, prefix match, then
                // anything else, which is only logged.
                when {
                    service.serviceType != "_http._tcp." -> Log.d("NsdHelper", "Unknown Service Type: ${service.serviceType}")
                    // Until onServiceRegistered runs, serviceName is the requested name.
                    service.serviceName == serviceName -> Log.d("NsdHelper", "Same machine: $serviceName")
                    // Only services whose names carry the prefix are treated as peers.
                    service.serviceName.startsWith("_decd") -> {
                        // Resolve the service to get its host and port, each with a fresh
                        // listener, since NsdManager rejects one that is still in use.
                        initResolveListener()
                        nsdManager.resolveService(service, resolveListener)
                    }
                    else -> Log.d("NsdHelper", "Not a decked service")
                }
            }

            override fun onServiceLost(service: NsdServiceInfo) {
                // When the network service is no longer available.
                Log.e("NsdHelper", "service lost$service")
                if (serviceInfo == service) {
                    serviceInfo = null
                }
            }

            override fun onDiscoveryStopped(serviceType: String) {
                Log.i("NsdHelper", "Discovery stopped: $serviceType")
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.e("NsdHelper", "Discovery failed: Error code:$errorCode")
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.e("NsdHelper", "Discovery failed: Error code:$errorCode")
            }
        }
    }

    private fun initRegistrationListener() {
        registrationListener = object : NsdManager.RegistrationListener {

            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.d("NsdHelper", "Service registration failed: $errorCode")
            }

            override fun onServiceRegistered(info: NsdServiceInfo) {
                // NsdManager may rename the service on a conflict, so the registered name replaces
                // the requested one for the self-check in onServiceFound.
                serviceName = info.serviceName
                Log.d("NsdHelper", "Service registered: $serviceName")
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
                Log.d("NsdHelper", "Service unregistered: ${serviceInfo.serviceName}")
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.d("NsdHelper", "Service unregistration failed: $errorCode")
            }
        }
    }

    private fun initResolveListener() {
        resolveListener = object : NsdManager.ResolveListener {

            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.e("NsdHelper", "Resolve failed$errorCode")
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                // The seat name is the service name without its 5-character "_decd" prefix, so
                // "_decdBob" gives "Bob". The peer's host and port are added to the server as a
                // seat, and the cast fails if the context is not a DeckedService.
                Log.e("NsdHelper", "Resolve Succeeded. $serviceInfo")
                (context as DeckedService).getServer().addSeat(
                    name = serviceInfo.serviceName.substring(5),
                    host = serviceInfo.host.hostName,
                    port = serviceInfo.port
                )
            }
        }
    }
    
    companion object

}
