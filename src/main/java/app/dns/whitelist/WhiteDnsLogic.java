/*
 * Decides whether a host is on a domain white list and keeps that list filled from a server
 * request. The list sits in a ListCache shared by every instance under one key, is saved through
 * DnsDao, and its last pull time is kept in shared preferences. isHostInWhiteList reads the cached
 * list and asks the fetcher for a network load when nothing has been pulled yet or the list is
 * empty. Both the fetcher's loader and refreshWhiteList send the same lazily built request, and
 * both use the requesting flag so only one of them talks to the server at a time.
 */
package app.dns.whitelist;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.network.common.Fetcher;
import app.network.common.ListCache;
import app.network.common.ListHolder;
import app.network.common.service.DeviceIdService;
import app.httpdns.core.DnsDao;
import app.httpdns.core.EnvConfig;
import app.httpdns.core.HttpDnsConfig;
import app.httpdns.core.ServiceContext;
import app.network.httpdns.WhiteDomainStore;
import app.network.httpdns.dnscache.DnsCacheStore;
import app.network.httpdns.serverhost.ServerHostRequest;
import app.network.httpdns.serverhost.ServerHostResponse;
import app.network.httpdns.serverhost.ServerHostService;

import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.whilteList.DomainWhiteEntity;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.netlib.core.Logger;
import com.netlib.core.util.Clock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WhiteDnsLogic {

    /**
     * Shared by all instances and created once by CacheInit under the class lock; volatile so the
     * double-checked read in CacheInit sees a fully built cache.
     */
    public static volatile ListCache<DomainWhiteEntity> sharedCache;
    public final EnvConfig dnsEnv;
    public final HttpDnsConfig dnsConfig;
    public final ServiceContext deviceResource;
    public final DnsDao databaseHelper;
    public final ServerHostService dnsServiceClient;
    public final HttpStatHelper statHelper;
    public final Lazy loggerLazy = LazyKt.lazy(new LoggerInit());
    public final Lazy cacheLazy = LazyKt.lazy(new CacheInit());
    /**
     * Guard shared by refreshWhiteList and FetchWhiteListFromNet: whichever wins
     * compareAndSet(false, true) sends the request, and the other gives up at once instead of
     * waiting.
     */
    public final AtomicBoolean requesting = new AtomicBoolean(false);
    public final Lazy deviceIdLazy = LazyKt.lazy(DeviceIdProvider.instance);
    /**
     * The request is built on first use and then reused for every send, so the device id header
     * holds the value read at that moment.
     */
    public final Lazy requestLazy = LazyKt.lazy(new NetRequestFactory(this));
    /**
     * Resolved once; isHostInWhiteList asks the held ListHolder for its list on every call.
     */
    public final Lazy whiteListLazy = LazyKt.lazy(new WhiteListCacheGetter(this));
    /**
     * Resolved once; building it registers the network loader and the seven-day expiry check on
     * the shared cache.
     */
    public final Lazy fetcherLazy = LazyKt.lazy(new WhiteListCacheLoader(this));

    /**
     * Five arguments are null-checked; the statistics helper is not, and when it is null failures
     * are simply not reported.
     */
    public WhiteDnsLogic(EnvConfig envConfig, HttpDnsConfig httpDnsConfig, ServiceContext deviceResource, DnsDao databaseHelper, ServerHostService dnsServiceClient, HttpStatHelper httpStatHelper) {
        Intrinsics.checkParameterIsNotNull(envConfig, "dnsEnv");
        Intrinsics.checkParameterIsNotNull(httpDnsConfig, "dnsConfig");
        Intrinsics.checkParameterIsNotNull(deviceResource, "deviceResource");
        Intrinsics.checkParameterIsNotNull(databaseHelper, "databaseHelper");
        Intrinsics.checkParameterIsNotNull(dnsServiceClient, "dnsServiceClient");
        this.dnsEnv = envConfig;
        this.dnsConfig = httpDnsConfig;
        this.deviceResource = deviceResource;
        this.databaseHelper = databaseHelper;
        this.dnsServiceClient = dnsServiceClient;
        this.statHelper = httpStatHelper;
    }

    public final ListCache<DomainWhiteEntity> getCache() {
        return (ListCache) this.cacheLazy.getValue();
    }

    public final Logger getLogger() {
        return (Logger) this.loggerLazy.getValue();
    }

    public final Fetcher<DomainWhiteEntity> getWhiteListFetcher() {
        return (Fetcher) this.fetcherLazy.getValue();
    }

    /**
     * Static and taking the instance so the request's response parser can report through it; adds
     * region, device stat info and app id to the path, address and message, and does nothing
     * without a statistics helper.
     */
    public static final void reportDnsFail(WhiteDnsLogic whiteDnsLogic, String path, String address, String message) {
        HttpStatHelper httpStatHelper = whiteDnsLogic.statHelper;
        if (httpStatHelper != null) {
            httpStatHelper.reportDnsFail(path, address, whiteDnsLogic.dnsEnv.region, whiteDnsLogic.deviceResource.deviceInfo.statInfo(), whiteDnsLogic.dnsConfig.appId(), message);
        }
    }

    /** The white list is considered stale seven days after the last pull. */
    public final synchronized boolean isCacheExpired() {
        // With no pull time stored the default 0 makes the difference the whole current epoch
        // time, so the list counts as expired; a pull six days ago gives false, exactly seven days
        // gives true because of >=.
        return Clock.currentTimeMillis() - this.deviceResource.prefs.getLong("dn_list_pull_time", 0) >= DateUtils.WEEK_IN_MILLIS;
    }

    /**
     * Pulls the list now, whatever its age. Returns false at once when another request is in
     * flight, and also when the server gives null or an empty list; an empty list leaves every
     * store untouched. Returns true only after a non-empty list has been saved to the database,
     * the pull time, the cache, WhiteDomainStore and the address store.
     */
    public final boolean refreshWhiteList() {
        if (!this.requesting.compareAndSet(false, true)) {
            return false;
        }
        // Stays null when send returns null, and areEqual(null, TRUE) is false, so that case
        // returns false.
        Boolean result = null;
        try {
            getLogger().debug("WhiteDnsLogic", "resend white list request.");
            List list = (List) this.dnsServiceClient.send((ServerHostRequest) this.requestLazy.getValue());
            if (list != null) {
                getLogger().debug("WhiteDnsLogic", "refresh white list from net ,size is " + list.size() + ",update time " + Clock.format());
                boolean refreshed = true;
                if (!list.isEmpty()) {
                    this.databaseHelper.save(list);
                    // Stamps the time that isCacheExpired measures from and that isHostInWhiteList
                    // checks against zero.
                    saveLastPullTime();
                    // Puts the list under the same key the fetcher and the getter read, so later
                    // lookups see it without another load.
                    getCache().edit().put("white_domain_cache_key", list);
                    WhiteDomainStore whiteDomainStore = WhiteDomainStore.instance;
                    ArrayList<String> hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        hosts.add(((DomainWhiteEntity) it.next()).getHost());
                    }
                    whiteDomainStore.save(hosts);
                    // Drop the remembered IP of every white-listed host so it is resolved again
                    for (DomainWhiteEntity entity : (List<DomainWhiteEntity>) list) {
                        // Address entries are looked up under the host followed directly by the
                        // device id, with no separator; the id is read again for every entity.
                        String deviceId = this.deviceResource.deviceInfo.getDeviceId();
                        String cacheKey = entity.getHost() + deviceId;
                        Iterator<AddressInfo> addresses = DnsCacheStore.Factory.getInstance(this.deviceResource.executor).getStore().getAddresses(cacheKey).iterator();
                        while (addresses.hasNext()) {
                            // Only the remembered IP is cleared; the address entries themselves
                            // stay in the store.
                            addresses.next().setLatelyIp(null);
                        }
                    }
                } else {
                    refreshed = false;
                }
                result = refreshed;
            }
        } finally {
            // Cleared only after all the storage above is done, so a concurrent fetch cannot
            // start halfway through; a throw clears it too.
            this.requesting.set(false);
        }
        return Intrinsics.areEqual(result, Boolean.TRUE);
    }

    /**
     * Synchronized on the instance like isCacheExpired, so a check never runs between two writers;
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public final synchronized void saveLastPullTime() {
        SharedPreferences.Editor edit = this.deviceResource.prefs.edit();
        edit.putLong("dn_list_pull_time", Clock.currentTimeMillis());
        edit.apply();
    }

    /**
     * Answers from the cached list only and never waits for the network. A hit returns true and
     * still triggers a fetch if no pull time was ever stored. A miss returns false and triggers a
     * fetch when the pull time is 0 or the list is empty; otherwise no request is made and
     * staleness is left to the fetcher's expiry check. Example: list empty, pull time 1000, host
     * "a.com" gives a fetch and false.
     */
    public final boolean isHostInWhiteList(String host) {
        Intrinsics.checkParameterIsNotNull(host, "host");
        // 0 is the default when nothing was ever stored and is the value both fetch branches test
        // for.
        long lastPullTime = this.deviceResource.prefs.getLong("dn_list_pull_time", 0);
        // Hosts are copied into a new list on each call, so matching is a linear scan with exact,
        // case-sensitive string equality.
        Iterable whiteList = ((ListHolder) this.whiteListLazy.getValue()).getList();
        List<String> hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(whiteList, 10));
        Iterator it = whiteList.iterator();
        while (it.hasNext()) {
            hosts.add(((DomainWhiteEntity) it.next()).getHost());
        }
        if (hosts.contains(host)) {
            StringBuilder message = new StringBuilder("host:").append(host).append(" hit cache ,last update time is ");
            message.append(lastPullTime);
            getLogger().debug("WhiteDnsLogic", message.toString());
            if (lastPullTime == 0) {
                getWhiteListFetcher().request();
            }
            return true;
        } else if (lastPullTime == 0 || hosts.isEmpty()) {
            StringBuilder message2 = new StringBuilder("host:").append(host).append(" not hit cache，local size is ");
            message2.append(hosts.size());
            message2.append(',');
            message2.append("last update time is ");
            message2.append(lastPullTime);
            message2.append(" and will send request ");
            getLogger().debug("WhiteDnsLogic", message2.toString());
            getWhiteListFetcher().request();
            return false;
        } else {
            StringBuilder message3 = new StringBuilder("host:").append(host).append(" cache not hit ,last update time is ");
            message3.append(lastPullTime);
            getLogger().debug("WhiteDnsLogic", message3.toString());
            return false;
        }
    }

    /**
     * Looks up the device id service through the central service registry each time it is invoked;
     * a missing service or a null id yields the empty string, so the request header is never null.
     */
    public static final class DeviceIdProvider extends Lambda implements Function0 {
        public static final DeviceIdProvider instance = new DeviceIdProvider();

        public DeviceIdProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            DeviceIdService service = HeyCenter.Companion.getService(DeviceIdService.class);
            String deviceId = service == null ? null : service.getDeviceId();
            return deviceId == null ? "" : deviceId;
        }
    }

    /**
     * Builds the request for "/getDNList" with a single header carrying the device id. Its result
     * checker accepts only a non-empty list, and its parser turns the response into white list
     * entries.
     */
    public static final class NetRequestFactory extends Lambda implements Function0 {
        public final WhiteDnsLogic owner;

        public NetRequestFactory(WhiteDnsLogic whiteDnsLogic) {
            super(0);
            this.owner = whiteDnsLogic;
        }

        @Override
        public final Object invoke() {
            Pair[] pairs = new Pair[1];
            String deviceId = (String) this.owner.deviceIdLazy.getValue();
            pairs[0] = new Pair<>("TAP-APP", deviceId);
            LinkedHashMap headers = new LinkedHashMap<>(MapsKt.mapCapacity(1));
            MapsKt.putAll(headers, pairs);
            ServerHostRequest request = new ServerHostRequest<>("/getDNList", true, headers);
            request.setResultChecker(NonEmptyListPredicate.instance);
            request.setParser(new ResponseParser(request, this));
            return request;
        }

        /**
         * Accepts a result only when it is a non-null, non-empty list; an empty list gives false.
         */
        public static final class NonEmptyListPredicate extends Lambda implements Function1 {
            public static final NonEmptyListPredicate instance = new NonEmptyListPredicate();

            public NonEmptyListPredicate() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                List list = (List) obj;
                return Boolean.valueOf(!(list == null || list.isEmpty()));
            }
        }

        /** Turns the comma separated host list of the response into white list entries. */
        public static final class ResponseParser extends Lambda implements Function1 {
            public final ServerHostRequest request;
            public final NetRequestFactory factory;

            public ResponseParser(ServerHostRequest request, NetRequestFactory netRequestFactory) {
                super(1);
                this.request = request;
                this.factory = netRequestFactory;
            }

            /**
             * A null or unsuccessful response is reported to statistics with an empty address.
             * Parsing then goes on whenever the response and its hosts string are non-null, so an
             * unsuccessful response with hosts still yields entries; otherwise null is returned.
             */
            @Override
            public final Object invoke(Object obj) {
                String body;
                ServerHostResponse response = (ServerHostResponse) obj;
                if (response == null) {
                    WhiteDnsLogic.reportDnsFail(this.factory.owner, this.request.path, "", "ServerHostResponse is null");
                } else if (!response.success) {
                    WhiteDnsLogic.reportDnsFail(this.factory.owner, this.request.path, "", "ServerHostResponse is null,error is " + response.error);
                }
                if (response == null || (body = response.hosts) == null) {
                    return null;
                }
                // Split on every comma with no limit; blank pieces are dropped but kept pieces are
                // not trimmed, so "a.com,,b.com, " gives a.com and b.com, while "a.com, b.com"
                // keeps " b.com" with its leading space.
                Iterable parts = StringsKt.split(body, new String[]{","}, false, 0);
                ArrayList arrayList = new ArrayList();
                for (Object part : parts) {
                    if (!StringsKt.isBlank((String) part)) {
                        arrayList.add(part);
                    }
                }
                Collection entities = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String hostName = (String) it.next();
                    entities.add(new DomainWhiteEntity(hostName, 0L));
                }
                return entities;
            }
        }
    }

    /**
     * Creates the shared cache with double-checked locking on the class; the executor of the first
     * instance to get here is used by every later instance.
     */
    final class CacheInit extends Lambda implements Function0 {
        CacheInit() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ExecutorService executorService = WhiteDnsLogic.this.deviceResource.executor;
            Intrinsics.checkParameterIsNotNull(executorService, "executor");
            if (WhiteDnsLogic.sharedCache == null) {
                synchronized (WhiteDnsLogic.class) {
                    if (WhiteDnsLogic.sharedCache == null) {
                        WhiteDnsLogic.sharedCache = ListCache.Factory.create(executorService);
                    }
                }
            }
            ListCache<DomainWhiteEntity> cache = WhiteDnsLogic.sharedCache;
            if (cache != null) {
                return cache;
            }
            // Only reached if the shared field is null after the locked block; throwNpe keeps
            // Kotlin's non-null return contract.
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Wires the network loader and the expiry check into the shared cache, then returns the handle
     * for the white list key; runs once through fetcherLazy.
     */
    public static final class WhiteListCacheLoader extends Lambda implements Function0 {
        public final WhiteDnsLogic owner;

        public WhiteListCacheLoader(WhiteDnsLogic whiteDnsLogic) {
            super(0);
            this.owner = whiteDnsLogic;
        }

        @Override
        public final Object invoke() {
            return this.owner.getCache().fetch(new FetchWhiteListFromNet(this)).refreshWhen(new ShouldRefreshCheck(this)).get("white_domain_cache_key");
        }

        public final class FetchWhiteListFromNet extends Lambda implements Function0 {
            public final WhiteListCacheLoader loader;

            public FetchWhiteListFromNet(WhiteListCacheLoader whiteListCacheLoader) {
                super(0);
                this.loader = whiteListCacheLoader;
            }

            /**
             * Returns the empty list when another request holds the flag, the server's list when
             * it answers, and the empty list when send returns null. Unlike refreshWhiteList it
             * does not update WhiteDomainStore, clear remembered IPs or put the list into the
             * cache itself.
             */
            @Override
            public final Object invoke() {
                List result = EmptyList.INSTANCE;
                if (!this.loader.owner.requesting.compareAndSet(false, true)) {
                    this.loader.owner.getLogger().debug("WhiteDnsLogic", "has already request white ..");
                    return result;
                }
                try {
                    this.loader.owner.getLogger().debug("WhiteDnsLogic", "send white list request.");
                    WhiteDnsLogic whiteDnsLogic = this.loader.owner;
                    List list = (List) whiteDnsLogic.dnsServiceClient.send((ServerHostRequest) whiteDnsLogic.requestLazy.getValue());
                    // Database and pull time are written only for a non-empty list, so an empty
                    // answer leaves the pull time as it was and expiry keeps firing.
                    if (list != null) {
                        result = list;
                        if (!list.isEmpty()) {
                            this.loader.owner.databaseHelper.save(list);
                            this.loader.owner.saveLastPullTime();
                            this.loader.owner.getLogger().debug("WhiteDnsLogic", "get white list from net ,size is " + list.size() + ",update time " + Clock.format());
                        }
                    }
                } finally {
                    // Must run on every path that set the flag, a throw included, or both this
                    // loader and refreshWhiteList stay locked out.
                    this.loader.owner.requesting.set(false);
                }
                return result;
            }
        }

        /**
         * Delegates to isCacheExpired, so the fetcher reloads once seven days have passed since
         * the stored pull time, or when none was ever stored.
         */
        public final class ShouldRefreshCheck extends Lambda implements Function0 {
            public final WhiteListCacheLoader loader;

            public ShouldRefreshCheck(WhiteListCacheLoader whiteListCacheLoader) {
                super(0);
                this.loader = whiteListCacheLoader;
            }

            @Override
            public final Object invoke() {
                return Boolean.valueOf(this.loader.owner.isCacheExpired());
            }
        }
    }

    /**
     * Reads the white list key from the shared cache, passing a database read as the cache's
     * source; runs once through whiteListLazy.
     */
    public static final class WhiteListCacheGetter extends Lambda implements Function0 {
        public final WhiteDnsLogic owner;

        public WhiteListCacheGetter(WhiteDnsLogic whiteDnsLogic) {
            super(0);
            this.owner = whiteDnsLogic;
        }

        public final class DatabaseHelperGetter extends Lambda implements Function0 {
            public final WhiteListCacheGetter getter;

            public DatabaseHelperGetter(WhiteListCacheGetter whiteListCacheGetter) {
                super(0);
                this.getter = whiteListCacheGetter;
            }

            @Override
            public final Object invoke() {
                // Returns whatever DnsDao holds, which refreshWhiteList and the network loader
                // write only for non-empty lists.
                return this.getter.owner.databaseHelper.get();
            }
        }

        @Override
        public final Object invoke() {
            return this.owner.getCache().get(new DatabaseHelperGetter(this)).get("white_domain_cache_key");
        }
    }

    /**
     * Hands out the service context's logger on first use of loggerLazy; every later getLogger
     * call returns that same logger.
     */
    final class LoggerInit extends Lambda implements Function0 {
        LoggerInit() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return WhiteDnsLogic.this.deviceResource.logger;
        }
    }
}
