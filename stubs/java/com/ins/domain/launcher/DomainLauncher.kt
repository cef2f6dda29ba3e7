// Stand-in for the domain-switch library's launcher (com.ins.domain.launcher.DomainLauncher): keeps the list of
// servers the app names and reports a chosen domain through the SettingChangeCallback. The JVM system properties
// shop.domain and shop.domainRes (host:port) are that choice from outside: when set, setSettingChangeCallback
// reports them at once; unset, nothing is reported and the app keeps its own URLs.
package com.ins.domain.launcher

class DomainLauncher private constructor() {

    interface SettingChangeCallback {
        fun onDomainChange(domain: String?)
        fun onDomainResChange(domainRes: String?)
    }

    /** One listed server: host:port and the name shown for it. */
    data class Domain(val host: String, val name: String)

    companion object {
        const val PROPERTY_DOMAIN = "shop.domain"
        const val PROPERTY_DOMAIN_RES = "shop.domainRes"

        private val INSTANCE by lazy { DomainLauncher() }

        @JvmStatic
        fun getInstance(): DomainLauncher = INSTANCE
    }

    private var callback: SettingChangeCallback? = null
    private val domainList = mutableListOf<Domain>()

    /** The listed servers, in the order added (adding a host again replaces its name). */
    val domains: List<Domain> get() = domainList.toList()

    /** The last domain / resource domain reported, or null. */
    var currentDomain: String? = null
        private set
    var currentDomainRes: String? = null
        private set

    fun setSettingChangeCallback(callback: SettingChangeCallback?): DomainLauncher {
        this.callback = callback
        System.getProperty(PROPERTY_DOMAIN)?.takeIf { it.isNotBlank() }?.let { choose(it.trim()) }
        System.getProperty(PROPERTY_DOMAIN_RES)?.takeIf { it.isNotBlank() }?.let { chooseRes(it.trim()) }
        return this
    }

    fun addDomain(host: String, name: String): DomainLauncher {
        val i = domainList.indexOfFirst { it.host == host }
        if (i >= 0) domainList[i] = Domain(host, name) else domainList.add(Domain(host, name))
        return this
    }

    /** Points the app at this API domain (host:port). */
    fun choose(domain: String) {
        currentDomain = domain
        callback?.onDomainChange(domain)
    }

    /** Points the app at this resource (image) domain (host:port). */
    fun chooseRes(domainRes: String) {
        currentDomainRes = domainRes
        callback?.onDomainResChange(domainRes)
    }
}
